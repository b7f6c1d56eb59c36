/*
 * A modeless dialog that sends a finished game's score, name and comment to ranking.cgi under the
 * applet's code base. The constructor builds the components only when the applet parameter ranking
 * is "on"; otherwise show_dialog returns at once. show_dialog refills the fields. If a name was
 * entered before, it shows that name as a label with a Change button. OK validates the input and
 * posts it through CallCGI, then closes the dialog on success or shows an error.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ScoreDialog extends Dialog implements
		java.awt.event.ActionListener, java.awt.event.WindowListener {
	// ﾊﾟﾈﾙﾍ゚ｰｽのｺﾝﾎﾟｰﾈﾝﾄ
	Applet parent;
	Panel panel;
	Label label;
	TextField namefield = new TextField();
	TextField commentfield = new TextField();
	Label saveLabel0 = new Label();
	Label saveLabel1 = new Label();
	Label pointLabel = new Label();
	Label nameLabel = new Label();
	Label commentLabel = new Label("ひとこと：", Label.RIGHT);
	Button saveOkButton = new Button("登録する");
	Button saveCancelButton = new Button("登録しない");
	Button changeButton = new Button("変更");

	// ﾊﾟﾈﾙの座標
	static int bw = 80; // ﾎﾞﾀﾝの横幅
	/**
	 * Sizes for the absolute layout used with setLayout(null).
	 */
	static int bh = 25; // ﾎﾞﾀﾝの高さ
	static int width = 300;
	static int height = 300;

	// 得点
	int point;
	/**
	 * Empty at first, so the first dialog asks for a name. Later dialogs show the last name
	 * entered on OK.
	 */
	String name = "";
	String comment;
	/**
	 * True only when the ranking parameter is exactly "on".
	 */
	boolean ranking_flag;

	// フォント・色
	java.awt.Color tabagreen = new java.awt.Color(0xee, 0xff, 0xee);
	java.awt.Font font_m = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 14);
	java.awt.Font font_l = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 25);

	public void show_dialog(int point1, int point2, int point3) {
		// When ranking is off, the components were never laid out, so nothing is shown.
		if(ranking_flag == false)
			return;
		// 展開
		namefield.setText(name);
		commentfield.setText("");
		setLocation(100, 100);
		point = point1;
		pointLabel.setText(String.valueOf(point) + "てん");
		commentLabel.setVisible(true);
		commentfield.setVisible(true);
		saveOkButton.setVisible(true);

		// ﾌｫｰｶｽを当てる
		boolean namefieldVisible = false;
		// A non-empty remembered name switches the name row to label mode.
		if (name != null) {
			if (!name.equals(""))
				namefieldVisible = true;
		}
		namefield.requestFocus();

		// ﾃｷｽﾄﾌｨｰﾙﾄﾞの表示
		if (namefieldVisible == false) { // 名前を入力
			saveLabel0.setText("やったね。おなまえと何かひとことどうぞ。");
			namefield.setVisible(true);
			changeButton.setVisible(false);
			nameLabel.setVisible(false);
		} else { // 表示のみ
			saveLabel0.setText("やったね。何かひとことどうぞ。");
			namefield.setVisible(false);
			nameLabel.setText(name);
			nameLabel.setVisible(true);
			changeButton.setVisible(true);
		}
		saveLabel1.setText("");
		saveCancelButton.setEnabled(true);
		saveOkButton.setEnabled(true);

		show();
	}

	// ﾀﾞｲｱﾛｸﾞの生成
	public ScoreDialog(Applet parent0) {
		// false makes the dialog modeless, with a new Frame as its owner.
		super(new Frame(), "配布用スコア登録 ver1.0", false);

		parent = parent0;
		ranking_flag = false;

		//////////////////////////////
		// ﾊﾟﾗﾒｰﾀからﾗﾝｷﾝｸﾞを取得
		//////////////////////////////

		String ranking = parent.getParameter("ranking");
		// A missing parameter prints a hint. Any value other than "on" turns ranking off without a
		// message.
		if (ranking != null) {
			if (ranking.equals("on")) {
				ranking_flag = true;
			}
		} else {
			System.out.println("ERROR: ranking Parameter is required.");
			System.out.println("<PARAM NAME=ranking VALUE=on> ");
		}
		// Returning here leaves panel null; the ranking_flag check in show_dialog keeps it from
		// being used.
		if(ranking_flag == false)
			return;

		//////////////////////////////
		// ﾀﾞｲｱﾛｸﾞの生成
		//////////////////////////////

		setBackground(tabagreen);
		setLayout(null);
		setFont(font_m);
		panel = new Panel(null);

		label = new Label("得点：", Label.RIGHT);
		label.setBounds(0, 50, bw, bh);
		panel.add(label);

		label = new Label("おなまえ：", Label.RIGHT);
		label.setBounds(0, 50 + bh + 10, bw, bh);
		panel.add(label);

		// Rows sit 35 px apart (bh + 10), starting at y = 50: score at 50, name at 85, comment at
		// 120.
		commentLabel.setBounds(0, 50 + (bh + 10) * 2, bw, bh);
		panel.add(commentLabel);

		pointLabel.setBounds(bw + 10, 50, width - bw, bh);
		pointLabel.setAlignment(Label.LEFT);
		pointLabel.setFont(font_l);
		panel.add(pointLabel);

		// x = 300 - 60 = 240. The name label spans 90 to 240 (width 300 - 80 - 70 = 150), so the
		// button sits just to its right.
		changeButton.setBounds(width - 50 - 10, 50 + bh + 10, 50, bh);
		panel.add(changeButton);
		changeButton.addActionListener(this);

		nameLabel.setBounds(bw + 10, 50 + bh + 10, width - bw - 20 - 50, bh);
		panel.add(nameLabel);
		nameLabel.setVisible(false);

		namefield.setBounds(bw + 10, 50 + bh + 10, bw, bh);
		panel.add(namefield);

		commentfield.setBounds(bw + 10, 50 + (bh + 10) * 2, width - bw - 20, bh);
		panel.add(commentfield);

		// Both buttons are at y = 300 - 125 = 175: OK at x = 65, Cancel at x = 155.
		saveOkButton.setBounds(width / 2 - bw - 5, height - bh * 5, bw, bh);
		saveCancelButton.setBounds(width / 2 + 5, height - bh * 5, bw, bh);
		saveOkButton.addActionListener(this);
		saveCancelButton.addActionListener(this);
		panel.add(saveOkButton);
		panel.add(saveCancelButton);

		// The message lines sit at y = 210 and y = 235, below the buttons.
		saveLabel0.setBounds(20, height - bh * 4 + 10, width, bh);
		panel.add(saveLabel0);
		saveLabel1.setBounds(20, height - bh * 3 + 10, width, bh);
		panel.add(saveLabel1);

		panel.setBounds(0, 0, width, height);
		add(panel);
		setSize(width, height);

		addWindowListener(this);
	}

	public void windowDeactivated(java.awt.event.WindowEvent e) {
	}

	/**
	 * Closing disposes the dialog. This override does not call super, so the listener methods
	 * below get no events from this path.
	 */
	protected void processWindowEvent(java.awt.event.WindowEvent e) {
		if (e.getID() == java.awt.event.WindowEvent.WINDOW_CLOSING)
			dispose();
	}

	public void windowClosing(java.awt.event.WindowEvent e) {
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		/////////////////////////////////////
		// スコアをﾃﾞｰﾀﾍﾞｰｽに登録
		/////////////////////////////////////

		if (e.getSource().equals(saveOkButton)) {
			// validation
			name = namefield.getText();
			comment = commentfield.getText();
			saveLabel0.setText("");
			saveLabel1.setText("");
			// Checks run in order and stop at the first failure. For example, " Bob" gets past the
			// empty, tab, & and length checks and fails on the leading space.
			if (name.equals("")) {
				saveLabel0.setText("名前を入力してください。");
				return;
			}
			if (name.indexOf("\t") >= 0) {
				saveLabel0.setText("名前にタブが入っています。");
				saveLabel1.setText("タブを消してください。");
				return;
			}
			// Values are joined with & and not escaped, so an & inside a value would look like a
			// field separator.
			if (name.indexOf("&") >= 0) {
				saveLabel0.setText("名前に「＆」は使えません。");
				return;
			}
			if (comment.indexOf("&") >= 0) {
				saveLabel0.setText("ひとことで「＆」は使えません。");
				return;
			}
			// length() counts UTF-16 chars, so fifteen fullwidth characters pass.
			if (name.length() > 15) {
				saveLabel0.setText("名前が長すぎます。");
				saveLabel1.setText("１５字以内の名前にしてください。");
				return;
			}
			if (name.indexOf(" ") == 0 || name.indexOf("　") == 0) {
				saveLabel0.setText("名前の前に空白が入っています。");
				saveLabel1.setText("空白を消してください。");
				return;
			}
			// For an empty name, lastIndexOf gives -1, which equals length() - 1. The empty check
			// above keeps that case from reaching here.
			if (name.lastIndexOf(" ") == name.length() - 1
					|| name.lastIndexOf("　") == name.length() - 1) {
				saveLabel0.setText("名前の後ろに空白が入っています。");
				saveLabel1.setText("空白を消してください。");
				return;
			}
			if (comment.indexOf("\t") >= 0) {
				saveLabel0.setText("ひとことにタブが入っています。");
				saveLabel1.setText("タブを消してください。");
				return;
			}
			if (comment.length() > 30) {
				saveLabel0.setText("ひとことが長すぎます。");
				saveLabel1.setText("３０字以内でお願いします。");
				return;
			}

			// 保存
			saveCancelButton.setEnabled(false);
			saveOkButton.setEnabled(false);
			saveLabel0.setText("登録中です。おまちください。");
			saveLabel1.setText("");
			int ret = registScore();
			// 0 means success. -1 means the URL could not be built, and -2 means an I/O failure
			// while sending.
			if (ret == 0)
				dispose();
			else {
				if (ret == -1)
					saveLabel0.setText("接続エラーです。");
				if (ret == -2)
					saveLabel0.setText("データが書き込めません。");
				saveLabel1.setText("ネットワークへの接続を確認してください。");
			}
			saveCancelButton.setEnabled(true);
			saveOkButton.setEnabled(true);
		}

		//
		// 登録しない
		//
		if (e.getSource().equals(saveCancelButton)) {
			dispose();
		}

		// ﾈｰﾑ変更ﾎﾞﾀﾝ
		if (e.getSource().equals(changeButton)) {
			changeButton.setVisible(false);
			nameLabel.setVisible(false);
			namefield.setVisible(true);
			namefield.requestFocus();
		}

	}

	public void windowOpened(java.awt.event.WindowEvent e) {
	}

	public void windowClosed(java.awt.event.WindowEvent e) {
		dispose();
	}

	public void windowDeiconified(java.awt.event.WindowEvent e) {
	}

	public void windowActivated(java.awt.event.WindowEvent e) {
	}

	public void windowIconified(java.awt.event.WindowEvent e) {
	}

	/////////////////////////////////////
	// スコアをﾃﾞｰﾀﾍﾞｰｽに登録
	/////////////////////////////////////

	public int registScore() {

		URL SubUrl = null;

		// The parameters travel in the POST body, not after this "?".
		String url = parent.getCodeBase().toString() + "ranking.cgi?";
		// For example, point 120, name Taro and comment hi give "&SCORE=120&NAME=Taro&COMMENT=hi".
		String parm = "&SCORE=" + String.valueOf(point) + "&NAME=" + name
				+ "&COMMENT=" + comment;

		try {
			SubUrl = new URL(url);
		} catch (MalformedURLException e) {
			return -1;
		}

		CallCGI mycgi = new CallCGI(SubUrl);
		try {
			mycgi.connect();
			// The CGI's reply text is not checked; any exchange without an exception counts as
			// success.
			mycgi.post(parm);
		} catch (IOException e) {
			System.out.println(e.getMessage());
			return -2;
		}

		return 0;
	}

}
