/*
 * Runs a one-player draw-poker applet with a high/low doubling round, painting every frame into
 * the offscreen image buf through buf_g and then copying it to the screen through main_g. init
 * loads the images, lays out the rectangles, builds the 53-card deck and shows the title in state
 * 5. From there mouseReleased drives the game through the state field: game_init and shuffle deal
 * a hand, changeCard and judge score the draw, set_hilo and judge_hilo run the doubling guesses,
 * and game_over runs once step reaches zero at an OK click. The fields index, pos, top_card,
 * point, score and yaku are shared by many methods. A second thread runs run to repaint the title
 * footer while state is 5.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class LonelyPoker
	extends Applet
	implements MouseListener, MouseMotionListener,Runnable {
	/**
	 * Drawn as the footer text by run on the title screen.
	 */
	String		sign = "ver2.31(2002/06/13)";
	Random			random = new Random();

	/**
	 * step counts the coins left at the top. game_init sets it to step_limit, and only changeCard
	 * lowers it, on a drawn hand whose yaku is 0, so a game ends after twelve such hands.
	 */
	int		step,step_limit = 12;
	/**
	 * score is the banked total and point is the stake riding on the doubling round. maxyaku is
	 * the highest yaku since game_init and is passed to the score dialog at game over.
	 */
	int		score,point,maxyaku=1;
	/**
	 * Fixed layout size. Every rectangle in init and the coin and footer positions are computed
	 * from it, not from the applet's real size.
	 */
	Dimension 	applet_size = new Dimension(310, 360);
	int		left_margin;
	int		top_margin = 70;
	int		card_width = 50,
			card_height = 80;	//カードのサイズ
	int		button_width = 70,
			button_height = 27;
	int		space = 6;
	Rectangle	yaku_field;

	/**
	 * These strips split the board vertically so that clear_field can wipe the card, message and
	 * button areas independently; yaku_field holds the yakumei line above the cards.
	 */
	Rectangle	card_field,
			msg_field,
			button_field,
			score_field,
			start_rect,
			reset_rect,
			sound_rect;
	Rectangle	ok_rect,
			yes_rect,
			no_rect;
	Rectangle	hi_rect,
			lo_rect;
	/**
	 * card_rect[i] is the slot of hand card i. The deal and high/low animations also use
	 * card_rect[0].y as the shared row and card_rect[4].x as the starting edge.
	 */
	Rectangle	card_rect[] = new Rectangle[5];
	ScoreCounter 	counter;

	//ボタン系
	RectButton	ok_button,
			yes_button,
			no_button,
			hi_button,
			lo_button,
			reset_button,
			start_button,
			sound_on_button,
			sound_off_button;

	//画像データ
	int		img_number = 5;
	/**
	 * Indexed by Card.suit 0-3; entry 4 is drawn only for the card numbered 15.
	 */
	String 		img_names[]     = {"card1.gif","card2.gif","card3.gif","card4.gif","JOKER.gif"};
	/**
	 * num_img[d] is the image for digit d, used by draw_score and show_score.
	 */
	String		num_img_names[] = {"0.gif","1.gif","2.gif","3.gif","4.gif","5.gif",
	                "6.gif","7.gif","8.gif","9.gif"};

	Image		card_img[] = new Image[img_number];
	Image		num_img[] = new Image[10];
	Image		ura_img,ok_img,hi_img,lo_img,yes_img,no_img,on_img,off_img;
	Image		reset_img,start_img,good_img,bad_img,coin_img;
	Image		game_over_img,sound_on_img,sound_off_img;
	Image		title_img,board_img;
	Font		scoreFont = new Font("Monospaced", Font.BOLD, 25);
	Font		stepFont = new Font("Monospaced", Font.BOLD, 20);
	Font		msgFont = new Font("Monospaced", Font.PLAIN, 15);

	/**
	 * buf is the full-size frame that every method draws into; board is a separate strip sized to
	 * score_field.
	 */
	Image		buf,board;
	AudioClip	bg_audio    = null;
	AudioClip 	ok_audio    = null;
	AudioClip       fail_audio  = null;


	//変数
	Card		all_cards[] = new Card[53];
	/**
	 * The hand holds references into all_cards, so remain flags and joker suits set here are set
	 * on the deck entries too.
	 */
	Card		cards[] = new Card[5];
	Graphics	main_g,buf_g,board_g;
	Color		skyblue = new Color(198,255,255),
			bg_color = new Color(0,128,128);
	Thread 		thread = null;
	/**
	 * Delay in milliseconds between frames in every card slide and flip.
	 */
	static int	speed = 50;
	/**
	 * Index of the next undealt entry in all_cards. shuffle resets it to 0, and every deal,
	 * replacement or high/low card advances it.
	 */
	int		top_card;
	/**
	 * Number of face-down cards laid for guessing since the last shuffle; it also sets the
	 * 20-pixel offset of each new high/low card.
	 */
	int		hilo_count;

	int	seikai = 0;


	//変数
	int posx,posy,xpos,ypos;
	/**
	 * Shared loop counters reused by judge, isStraight, shuffle, changeCard and others, so a call
	 * made inside one of these loops would overwrite the caller's counter.
	 */
	int index,pos;
	int yaku = 0;
	/**
	 * Starts at -1 and init moves it to 5; run and mouseReleased read it to decide what to draw
	 * and which clicks count.
	 */
	int state =-1;
	/**
	 * Set by judge when the hand holds the card numbered 15; isStraight and the yaku upgrades in
	 * judge read it.
	 */
	boolean hasJOKER;

	/**
	 * Toggled on the title screen. When true, the Start click loads the audio clips once and loops
	 * bg_audio.
	 */
	boolean soundflag = false;
	String  yakumei = "";
	ScoreDialog  score_dialog = null;
	
	
	// which param has the label of the button
	private final String labelParam = "label";
	// which param has the background color
	private final  String backgroundParam = "background";
	// which param has the foreground color
	private final  String foregroundParam = "foreground";

	/**
	 * Stops sound, the title-footer thread, the counter and the score dialog, and clears each
	 * reference so that start can create them again.
	 */
	public void stop() {
		if (bg_audio != null) bg_audio.stop();
		
		if (thread!=null) {thread.stop();thread=null;}
		if (counter !=null) {counter.stop();counter=null;}
		if (score_dialog !=null) {score_dialog.dispose();score_dialog=null;}
	}

	/** Starts the counter and the title-footer thread again when the page returns after stop. */
	public void start() {
		if (counter == null) {counter = new ScoreCounter(this);counter.start();}
		if (thread == null) {thread = new Thread(this);thread.start();}
	}

	/**
	 * Redraws the score strip in buf, then draws start_s right to left, one digit image at a time,
	 * from x = score_field.width - 45, moving 16 pixels per digit. For 305 it draws 5, then 0 16
	 * px to the left, then 3 32 px to the left. A zero score never enters the loop, so it gets a
	 * single 0 explicitly.
	 */
	public void draw_score(int start_s) {
		buf_g.drawImage(board_img,0,score_field.y,this);

		int digit  = 0;
		int scr    = start_s;
		int	sc_col = score_field.width - 45;
		
		if (scr==0) buf_g.drawImage(num_img[0],sc_col,score_field.y + 5,this);
		while (scr != 0) {
			digit  = scr % 10;
			scr    = (scr - digit) / 10;
			buf_g.drawImage(num_img[digit],sc_col,score_field.y + 5,this);
			sc_col   = sc_col - 16;
		}
	}

	//カードデータ初期化
	public void setCards() {
		// Cards 0-51 get suit index/13 (0-3) and number index%13+2 (2-14, with 14 shown as A). For
		// example, index 27 becomes suit 2, number 3.
		for (index = 0;index < 52;index++) {
			all_cards[index] = new Card();
			all_cards[index].suit   = index / 13;
			all_cards[index].number = index % 13 + 2;
		}
		//ジョーカー
		all_cards[52] = new Card();
		all_cards[52].suit   =  0;
		// Number 15 marks the joker in draw_card, in judge, and in the high/low comparisons, where
		// it beats every other card.
		all_cards[52].number = 15;
	}
	

	//マウスリリース
	public void mouseReleased(MouseEvent e) {
		// posx and posy hold the release point, but case 5 tests ypos, the last position seen by
		// mouseMoved.
		posx = e.getX();
		posy = e.getY();

		// state: -1 dealing or game over, 0 choosing cards to keep, 1 double-or-bank, 2 high/low
		// guess, 3 waiting for OK, 5 title screen.
		switch (state) {
			case 0: //カード交換選択
				if (ok_rect.contains(posx,posy)) {
					button_pressed(ok_button);
					changeCard();
				}
				else {
					for(index = 0;index < 5;index++) {
						if (card_rect[index].contains(posx,posy)) {
							// Toggles whether the card is kept. A kept card is framed in red; a
							// released card has its frame repainted in the background colour. The
							// frame is drawn twice, one pixel apart, to make a two-pixel outline.
							if (cards[index].remain) {
								cards[index].remain = false;
								buf_g.setColor(bg_color);
							}
							else {
								cards[index].remain = true;
								buf_g.setColor(Color.red);
							}
							buf_g.drawRect(card_rect[index].x,card_rect[index].y,
										   card_width,card_height);
							buf_g.drawRect(card_rect[index].x -1,card_rect[index].y -1,
										   card_width,card_height);
							main_g.drawImage(buf,0,0,this);
						}
					}
				}
				break;
			case 1: //次の二択上下
				if (yes_rect.contains(posx,posy)) {
					button_pressed(yes_button);
					set_hilo();
				}
				else if (no_rect.contains(posx,posy)) {
					button_pressed(no_button);
					show_msg("手堅くゲット!!",1);
					show_button(ok_button);
					// The old score goes to counter.start_s before point is added, the same order
					// used at every point where the score is banked.
					counter.start_s	= score;
					score = score + point;
					state = 3;
				}
				break;
			case 2: //カードのhili高い安い選択
				// 1 means high and 2 means low for judge_hilo. Both tests run, but hi_rect and
				// lo_rect do not overlap.
				if (hi_rect.contains(posx,posy)) {
					button_pressed(hi_button);
					judge_hilo(1);
				}
				if (lo_rect.contains(posx,posy)) {
					button_pressed(lo_button);
					judge_hilo(2);
				}
				break;
			case 3:
				// Syncs the counter and the board to the score, then either ends the game when no
				// coins are left or deals the next hand.
				if (ok_rect.contains(posx,posy)) {	//gameオーバーかどうか？
			
					counter.start_s = score;
					draw_score(score);
					button_pressed(ok_button);
					if (step <= 0) game_over();
					else shuffle();
				}
				break;
			case 5:
				// A ypos within the bottom 50 pixels is the HomePage footer area that run draws.
				if (ypos > applet_size.height-50) {
					show_tabatech();
				}
				if  (start_rect.contains(posx,posy)) {
					button_pressed(start_button);
					game_init();
					//音
					if (soundflag) {
						show_msg("Loading....",0);
						main_g.drawImage(buf,0,0,this);	
						// The clips are fetched only the first time sound is used; later starts
						// reuse them.
						if (bg_audio == null) { 
							bg_audio = getAudioClip(getCodeBase(),"image/pet.au");
							ok_audio = getAudioClip(getCodeBase(),"image/ok.au");
							fail_audio = getAudioClip(getCodeBase(),"image/gashan.au");	
						}
						if (bg_audio != null) bg_audio.loop();
					}
					shuffle();
				}
				// sound_on_button and sound_off_button share sound_rect, so drawing one covers the
				// other's label.
				if (sound_rect.contains(posx,posy)) {
					if (soundflag) {
						soundflag = false;
						show_button(sound_off_button);
					}
					else {
						soundflag = true;
						show_button(sound_on_button);
					}
				}
				break;
		}
		// Checked after the switch in every state, including -1 after game over, so Reset always
		// starts a fresh game and deal.
		if (reset_rect.contains(posx,posy)) {
			button_pressed(reset_button);
			game_init();
			shuffle();
		}
	}

	/**
	 * Registers the applet as its own mouse listener and keeps a Graphics for direct screen
	 * drawing. init calls this before any other drawing.
	 */
	void	initForm() {
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(new BorderLayout());
		addMouseListener(this);
		addMouseMotionListener(this);
		main_g  = getGraphics();
	}

	/**
	 * Resets the totals and refills step. It then redraws the whole buffer with step_limit coins
	 * placed 18 pixels apart from left_margin at y 10, which changeCard later erases one by one.
	 * It needs counter and buf_g, so it can only run after init.
	 */
	public void game_init()	{
		score      = 0;
		maxyaku    = 1;
		counter.start_s  = 0;
		step       = step_limit;
		//スコア個数表示
		buf_g.clearRect(0,0,applet_size.width,applet_size.height);
		for(index = 0;index < step_limit;index++)
			buf_g.drawImage(coin_img,left_margin + index * 18,10,this);

		draw_score(score);
		show_button(reset_button);
	}
	public void mouseEntered(MouseEvent e) {;}
	public void mouseExited(MouseEvent e)	{;}

	//カードの開け閉め見せ方
	public void show_card(Card c,int start_pos) {

		// Flip animation. First the back image shrinks toward the centre with insets 0, 8, 16, 24
		// (widths 50, 34, 18, 2). Then the face grows with insets 25, 17, 9, 1 (widths 0, 16, 32,
		// 48), one frame per speed ms. Finally draw_card paints the full face with its label.
		for(int inset=0;inset < card_width / 2;inset=inset+8) {
			buf_g.clearRect(start_pos,card_rect[0].y,card_width,card_height);
			buf_g.drawImage(ura_img,start_pos + inset,card_rect[0].y,
			card_width - inset * 2,card_height,this);
			main_g.drawImage(buf,0,0,this);
			try {Thread.sleep(speed);} catch (InterruptedException e) {}
		}
		for(int inset=card_width / 2;inset > 0;) {
			buf_g.clearRect(start_pos,card_rect[0].y,card_width,card_height);
			buf_g.drawImage(card_img[c.suit],start_pos + inset,card_rect[0].y,
			card_width - inset * 2,card_height,this);
			main_g.drawImage(buf,0,0,this);
			inset=inset-8;
			try {Thread.sleep(speed);} catch (InterruptedException e) {}
		}
		buf_g.clearRect(start_pos,card_rect[0].y,card_width,card_height);
		draw_card(c,start_pos);
	}
	
	/**
	 * Paints the face at full size: card_img[4] for number 15, otherwise the image for the suit,
	 * then the rank text at the top left. Numbers 11-14 become J, Q, K and A; the 15 matches no
	 * case and keeps an empty label.
	 */
	public void draw_card(Card c,int start_pos) {
		String number_s = "";
		if (c.number == 15)	buf_g.drawImage(card_img[4],start_pos,card_rect[0].y,this);
		else buf_g.drawImage(card_img[c.suit],start_pos,card_rect[0].y,this);
		if (c.number <= 10) number_s = String.valueOf(c.number);
		else {
			switch (c.number){
				case 11 : number_s = "J";
						break;
				case 12 : number_s = "Q";
						break;
				case 13 : number_s = "K";
						break;
				case 14 : number_s = "A";
						break;
			}
		}
		buf_g.setFont(stepFont);
		buf_g.setColor(Color.black);
		buf_g.drawString(number_s,start_pos + 4,card_rect[0].y + 20);

	}

	/**
	 * Takes the lowest number as base and looks for base+1 to base+4, letting one gap be filled
	 * when hasJOKER is set. For 5,6,7,9 plus the joker, 8 is missing and the joker fills it,
	 * giving 10. With base 2 and an ace present, the fifth rank counts as found, covering
	 * A,2,3,4,5. Returns 0 for no straight, 1000 for 10 to A without the joker, and 10 otherwise.
	 */
	public int  isStraight() {
		 int   found;
		boolean joker_used = false;
		boolean hasAce_flg =false;

		int	poker_base = cards[0].number;

			for (index = 0; index < 5; ++index) {
				if (cards[index].number < poker_base) {
					poker_base = cards[index].number;
				}
				if (cards[index].number == 14) {
					hasAce_flg = true;
				}
			}

		for (pos = 1;pos < 5;pos = pos + 1) {
			found  = 0;
			for (index = 0;index < 5;++index) {
				if(cards[index].number == poker_base + pos) {
					found  = 1;
					break;
				}
			}
			
			// A,2,3,4,5 のストレート
			if (poker_base == 2 && pos == 4 && hasAce_flg == true ) {found = 1;}

			// A gap ends the search when there is no joker or the joker is already used.
			if (found == 0) {
				 if (!hasJOKER) return 0;
				 if (joker_used) return 0;
				 joker_used = true;
			}
		}
		if (poker_base == 10 && hasJOKER == false) //10,j,q,k,a
			return 1000;
		else
			return 10;
	}

	public void game_over() {
		state = -1;	// only Reset acts after game over
		clear_field(card_field);
		clear_field(msg_field);
		clear_field(button_field);
		buf_g.setColor(skyblue);
			buf_g.fillRoundRect(10,card_field.y,applet_size.width - 20,card_field.height, 10, 10);
		buf_g.drawImage(game_over_img,(applet_size.width - 127) / 2,(card_field.y + 10),this);
		buf_g.setColor(Color.black);
		buf_g.setFont(msgFont);
		// The message tier depends only on score, with thresholds from under 10 up to 200000 and
		// above.
		if      (score < 10) 		buf_g.drawString("なんだかついてなかったね。再挑戦！!",  20,card_field.y+62);
		else if (score < 100) 		buf_g.drawString("ふつ～な点数ですねぇ。まだまだ！",      20,card_field.y+62);
		else if (score < 1000) 		buf_g.drawString("まあまあってところかな。もう一回？",		20,card_field.y+62);
		else if (score < 5000) 		buf_g.drawString("結構いい点数でしたよぉ。",				20,card_field.y+62);
		else if (score < 10000) 	buf_g.drawString("おぉ、やったね。今日はいい日だ。",		20,card_field.y+62);
		else if (score < 100000) 	buf_g.drawString("これは大記録です。ついてるねぇ！",		20,card_field.y+62);
		else if (score < 200000) 	buf_g.drawString("すんばらしい！！感動したでしょぉ！",	20,card_field.y+62);
		else                    	buf_g.drawString("やった～！！もうこれ以上はムリ！",		20,card_field.y+62);

			// The dialog is created on first need and then reused; it is shown only for a positive
			// score, together with maxyaku.
			if (score>0) {
				main_g.drawImage(buf, 0, 0, this);
				if (score_dialog == null) score_dialog = new ScoreDialog(this);
				score_dialog.show_dialog(score,maxyaku,0);
			}else {
				main_g.drawImage(buf, 0, 0, this);
			}
	}

	/**
	 * Flips the face-down card at offset 20*hilo_count, keeping the previous card,
	 * all_cards[top_card-1], drawn one step to the left. It then compares the numbers. Equal keeps
	 * point. A correct guess doubles it, so 100 becomes 800 after three wins. A wrong guess zeroes
	 * point and yaku and ends the round with nothing banked.
	 */
	public void judge_hilo(int high_low) {
		for(int inset=0;inset<card_width / 2;inset=inset+8) {
			buf_g.clearRect
			(card_rect[0].x + 20 * hilo_count,card_rect[0].y,card_width,card_height);
			draw_card(all_cards[top_card-1],card_rect[0].x + 20 * (hilo_count-1));
			buf_g.drawImage(ura_img,
				card_rect[0].x + 20 * hilo_count + inset,card_rect[0].y,
				card_width - inset * 2,card_height,this);
			try {Thread.sleep(speed);} catch (InterruptedException e) {}
			main_g.drawImage(buf,0,0,this);
		}
		for(int inset=card_width / 2;inset>0;) {
			buf_g.clearRect(card_rect[0].x + 20 * hilo_count,card_rect[0].y,card_width,card_height);
			draw_card(all_cards[top_card-1],card_rect[0].x + 20 * (hilo_count-1));
			buf_g.drawImage(card_img[all_cards[top_card].suit],
				card_rect[0].x + 20 * hilo_count + inset,card_rect[0].y,
				card_width - inset * 2,card_height,this);
			inset=inset-8;
			try {Thread.sleep(speed);} catch (InterruptedException e) {}
			main_g.drawImage(buf,0,0,this);
		}

		draw_card(all_cards[top_card],card_rect[0].x + 20 * hilo_count);
		if (all_cards[top_card].number == all_cards[top_card-1].number) {
			show_msg("ひきわけです。続けますか？",0);
			state = 1;
		}
		else if ( (all_cards[top_card].number > all_cards[top_card-1].number && high_low == 1) ||
			      (all_cards[top_card].number < all_cards[top_card-1].number && high_low == 2) ) {
			point = point * 2;
			show_msg("やったね。続けて挑戦？",1);
			state = 1;
		}
		else {
			point = 0;
			yaku= 0;
			show_msg ("残念でした。",2);
			show_button(ok_button);
			state = 3;
		}
		// On a tie or a win, reaching hilo_count above 10 adds a 500 bonus and banks point at
		// once. Otherwise the player chooses whether to continue or bank.
		if (state == 1) {
			//bonus condition
			if (hilo_count > 10) {
				show_msg("＋ボーナス(500G)！！",1);
				point = point + 500;
				show_button(ok_button);
				counter.start_s = score;
				score = score + point;
				state = 3;
			}
			else {
				show_button(yes_button);
				show_button(no_button);
			}
		}
		// The card just shown becomes the base for the next guess.
		top_card++;
	}

	/**
	 * Does the same as draw_score, but draws into the separate board image and blits only that
	 * strip to the screen.
	 */
	public void show_score(int start_s) {
		board_g.drawImage(board_img,0,0,this);

		int digit  = 0;
		int scr    = start_s;
		int	sc_col = score_field.width - 45;

		if (scr==0) board_g.drawImage(num_img[0],sc_col,5,this);//一番右へ
			while (scr != 0) {
			digit  = scr % 10;
			scr    = (scr - digit) / 10;//桁の除算
			board_g.drawImage(num_img[digit],sc_col,5,this);//剰余へ桁指定
			sc_col   = sc_col - 16;
		}
		// board is sized to score_field, so drawing it at y score_field.y refreshes only the score
		// strip on screen.
		main_g.drawImage(board,0,score_field.y,this);
	}

	/**
	 * Sets yaku and yakumei for the current hand and raises maxyaku. The joker first takes the
	 * suit of card 1 if it is card 0, or of card 0 otherwise, so it can complete a flush.
	 */
	public synchronized  void judge() {
			//ジョーカー
			hasJOKER = false;
			for (index=0;index<5;index++) {
				if (cards[index].number == 15) {
					if (index == 0) cards[0].suit = cards[1].suit;
					else 			cards[index].suit = cards[0].suit;
					hasJOKER = true;
					break;
				}
			}
			
			// When all five suits are equal, the hand scores isStraight()*500: a straight flush is
			// 5000 and 10 to A is 500000. A plain flush gets 50.
			if (cards[0].suit == cards[1].suit &&
				cards[2].suit == cards[3].suit &&
				cards[4].suit == cards[0].suit &&
				cards[4].suit == cards[2].suit) {
					yaku = isStraight();
					if (yaku == 0) yaku = 50;
					else		   yaku = yaku * 500;
			}else {
				// 同じ数字の組から役を数える (1:ペア 2:２ペア 3,4:３カード 100:フルハウス 500:４カード)
				yaku = 0;
				boolean ok_flg=false;
				// Each card counts the equal numbers after it. A full house ordered 9,9,9,4,4 goes
				// 3, then 4, then 100 at the 4s; ordered 4,4,9,9,9 it goes 1, then 100 at the
				// first 9. A count of 3 gives 500. ok_flg stops the scan once a final value is
				// reached.
				for(index=0; index < 4;index++) {
					int count=0;
					for(pos = index+1; pos < 5;pos++) {
						if(cards[index].number == cards[pos].number) {count++;}
					}
					switch (count)
					{
						case 3:
							yaku = 500;
							ok_flg=true;
							break;
						case 2:
							if(yaku==0){yaku = 3;}
							else if(yaku==1){yaku = 100;ok_flg=true;}
							break;
						case 1: 
							if(yaku==0){yaku = 1;}
							else if(yaku==1){yaku = 2;ok_flg=true;}
							else if(yaku==3){yaku = 4;}
							else if(yaku==4){yaku = 100;ok_flg=true;}
							break;
						default:
						break;
					}
					if(ok_flg){break;	}
				}
			}


			//yaku classifi.
			if (yaku == 0) yaku = isStraight();

			yakumei = "";
			// A plain pair pays 0 but keeps its name. Because the joker matches no other card when
			// counting, the upgrades here add it afterwards: pair to 4, two pairs to 100, 4 to 500
			// and 500 to 200000.
			switch (yaku) {
				case 1  : yaku = 0;yakumei = "pair";
								if (hasJOKER) {
									yaku    = 4;
									yakumei = "３カード";
								}
								break;
				case 2  : yakumei = "２ペア";
								if (hasJOKER) {
									yaku    = 100;
									yakumei = "*フルハウス*";
								}
								break;
				case 4  : yakumei = "*３カード*";
								if (hasJOKER) {
									yaku    = 500;
									yakumei = "**４カード**";
								}
								break;
				case 10 : yakumei = "***ストレート***";
								break;
				case 50 : yakumei = "****フラッシュ****";
								break;
				case 100 : yakumei = "*フルハウス*";
								break;
				case 500 : yakumei = "**４カード**";
								if (hasJOKER) {
									yaku    = 200000;
									yakumei = "****５カード****";
								}
								break;
				case 1000 : yakumei = "ロイヤルストレート";
								break;
				case 5000 : yakumei = "ストレートフラッシュ";
								break;
				case 500000 : yakumei = "ロイヤルストレートフラッシュ";
							break;
				default     : yakumei = "NASHI";
							break;
			}
			if (yaku > maxyaku) {
				maxyaku = yaku;
			}
	}

	/**
	 * Marks the button shown, draws the raised frame and the label into buf, then blits the whole
	 * buffer. button_pressed does the same with the pressed frame.
	 */
	public void show_button(RectButton b) {
		b.shown = true;
		buf_g.drawImage(off_img,b.rect.x,b.rect.y,this);
		buf_g.drawImage(b.label_img,b.rect.x,b.rect.y,this);
		main_g.drawImage(buf,0,0,this);
	}

	public void mouseClicked(MouseEvent e)  {;}
	public void mousePressed(MouseEvent e)  {;}
	public void mouseDragged(MouseEvent e)  {;}

	//ボタン押下表示
	public void button_pressed(RectButton b) {
		buf_g.drawImage(on_img,b.rect.x,b.rect.y,this);
		buf_g.drawImage(b.label_img,b.rect.x,b.rect.y,this);
		main_g.drawImage(buf,0,0,this);
	}

	/**
	 * Repaints only from buf, so anything drawn straight to the screen must also be in buf to
	 * survive a repaint.
	 */
	public void paint(Graphics g) {
		g.drawImage(buf,0,0,this);
	}
	/**
	 * Only stores the position; run and the title-screen click read ypos.
	 */
	public void mouseMoved(MouseEvent e) {
		xpos = e.getX();
		ypos = e.getY();
	}

	/**
	 * Describes the three page parameters that usePageParams reads.
	 */
	public String[][] getParameterInfo() {
		String[][] info =	{
		{labelParam,	"String",	"Label string to be displayed"                  },
		{backgroundParam,	"String",	"Background color, format \"rrggbb\""           },
		{foregroundParam,	"String",	"Foreground color, format \"rrggbb\""           },
		};
		return info;
	}

	public synchronized void shuffle() {
		// State -1 during the animation means mouseReleased reacts only to Reset. The hand, the
		// deck position and the round values are reset before dealing.
		state   = -1;
		top_card    = 0;
		point   = 0;
		yaku    = 0;
		hilo_count  = 0;
		seikai = 0;
		clear_field(card_field);clear_field(yaku_field);clear_field(msg_field);
		main_g.drawImage(buf,0,0,this);
		//シャッフル
		for(index = 0;index < 60;index++) {
			// Each index falls in 0-52 because Math.abs is taken of a remainder by 53. Sixty such
			// swaps exchange suit and number values; the Card objects themselves stay in place.
			int first  = Math.abs(random.nextInt() % 53);
			int second  = Math.abs(random.nextInt() % 53);
			int suit  = all_cards[first].suit;
			int number = all_cards[first].number;
			all_cards[first].suit   = all_cards[second].suit;
			all_cards[first].number = all_cards[second].number;
			all_cards[second].suit   = suit;
			all_cards[second].number = number;
		}
		for(index = 0;index < 5;index++) {
			// Each card slides left 30 pixels per frame from the rightmost slot until it would
			// pass its own slot. Card 0 is drawn at x 242 down to 32 in 8 frames, then lands at
			// 18.
			int slide_x = card_rect[4].x;
			while(card_rect[index].x < slide_x) {
				buf_g.drawImage(ura_img,card_rect[4].x,card_rect[4].y,this);
				buf_g.drawImage(ura_img,slide_x,card_rect[0].y,this);
				main_g.drawImage(buf,0,0,this);
				buf_g.clearRect(slide_x,card_rect[0].y,card_width,card_height);
				slide_x = slide_x - 30;
				try {Thread.sleep(speed);} catch (InterruptedException e) {}
			}
			buf_g.drawImage(ura_img,card_rect[index].x,card_rect[0].y,this);
			// Hand cards come in order from the top of the deck and are marked not kept, so
			// show_cards flips all five.
			cards[index] = all_cards[top_card];
			cards[index].remain = false;
			top_card++;
		}
		// judge runs before the message, so a dealt hand that already has a yaku shows the good
		// image.
		show_cards();
		judge();
		if (yaku != 0)	show_msg("残すカードを選んでＯＫ",1);
		else 			show_msg("残すカードを選んでＯＫ",0);
		show_button(ok_button);
		state     = 0;
	}

	/**
	 * Replaces every card not marked remain with the next deck card, flips the new cards in and
	 * scores the hand. A nonzero yaku becomes the stake and the double is offered. A zero yaku
	 * costs one coin: the coin at left_margin + step*18 is erased after the decrement, so step
	 * going from 12 to 11 erases the twelfth coin.
	 */
	public void changeCard() {
		//交換
		for(index = 0;index < 5;index++) {
			if (!cards[index].remain) {
				cards[index] = all_cards[top_card];
				top_card++;
			}
		}
		show_cards();
		judge();

		if (yaku != 0) {
			point = yaku;
			show_msg("得点２倍に挑戦しますか？",1);
			show_button(yes_button);
			show_button(no_button);
			state = 1;
		} else {
			show_msg("残念でした。", 0);
			show_button(ok_button);
			step--;
			buf_g.clearRect(left_margin + step * 18,10,16,16);
			state = 3;
		}
	}

	public void clear_field(Rectangle g) {
		// Wipes the rectangle in buf only; the screen changes at the next blit.
		buf_g.clearRect(g.x,g.y,g.width,g.height);
	}

	//カード表示
	public void show_cards() {
		// Works in two passes: every replaced slot shows the back first, then each is flipped in
		// turn.
		for(index = 0;index < 5;index++)
			if (!cards[index].remain)
				buf_g.drawImage(ura_img,card_rect[index].x,card_rect[index].y,this);
		main_g.drawImage(buf,0,0,this);
		for(index = 0;index < 5;index++) {
			if (!cards[index].remain)
				show_card(cards[index],card_rect[index].x);
		}
	}

	//指定位置に文字列表示
	public synchronized void show_msg(String str,int img) {
		// Wiping button_field removes any shown buttons, so callers redraw the buttons they need
		// afterwards. Those show_button calls also blit buf, which show_msg itself never does. img
		// 1 and 2 add an image and shift the text to x 95.
		clear_field(button_field);clear_field(msg_field);
		switch (img) {
			case 1  : buf_g.drawImage(good_img,15,msg_field.y,this);
							break;
			case 2  : buf_g.drawImage(bad_img,15,msg_field.y,this);
							break;
		}
		buf_g.setFont(msgFont);
		buf_g.setColor(Color.white);
		if (img != 0) buf_g.drawString(str,95,msg_field.y + msg_field.height - 5);
		else 		  buf_g.drawString(str,15,msg_field.y + msg_field.height - 5);

		// point is drawn with a G suffix when nonzero, and yakumei is drawn only while yaku is
		// nonzero.
		if (point != 0) buf_g.drawString(String.valueOf(point) + "G",95,msg_field.y + 30);
		clear_field(yaku_field);
		if (yaku != 0) 	buf_g.drawString(yakumei,15,yaku_field.y + yaku_field.height - 5);
	}


	//pages parameters set お決まりのNullチェック
	private void usePageParams() {
		String 	defaultLabel = "Default label";
		String	defaultBackground = "C0C0C0";
		String	defaultForeground = "000000";
		String	label = getParameter(labelParam);
		String	background = getParameter(backgroundParam);
		String	foreground = getParameter(foregroundParam);

		// If any one of the three parameters is missing, all three fall back to the defaults
		// together.
		if (label == null || background == null || foreground == null) {
			label = defaultLabel;
			background = defaultBackground;
			foreground = defaultForeground;
		}
		setBackground(stringToColor(background));
		setForeground(stringToColor(foreground));
	}
	/**
	 * Asks the browser, through the applet context, to open the fixed page in a new window; an
	 * address that fails to parse does nothing.
	 */
	private void show_tabatech() {
		try {
			URL  url = new URL("http://www.homepage.example/");
			getAppletContext().showDocument( url, "_blank" );
		} catch( MalformedURLException e ) {
		} 
	}
	/**
	 * Loops forever at 100 ms intervals but draws only on the title screen: the sign text and a
	 * HomePage link. The link turns red while the last pointer y is within the bottom 50 pixels,
	 * the same area where a click opens the page.
	 */
	public void run() {
		while (true) {
			if (state == 5) {
				buf_g.setFont(msgFont);
				buf_g.setColor(Color.white);
				buf_g.drawString(sign,15,applet_size.height - 15);
				if (ypos > applet_size.height-50) buf_g.setColor(Color.red);
				buf_g.drawString("HomePage",180,applet_size.height - 15);
				buf_g.drawLine(180,applet_size.height-12,245,applet_size.height-12);
				main_g.drawImage(buf,0,0,this);
			}
			try {Thread.sleep(100);} catch (InterruptedException e) {}// Delay
		}
	}

	public void init() {
		initForm();
		//イメージ読みとり
		MediaTracker tracker = new MediaTracker(this);
		// Card images use tracker IDs 0-4 and digits 0-9, and the rest share ID img_number.
		// waitForAll waits on every ID, for up to 180000 ms.
		for(index = 0;index < img_number;index++) {
			card_img[index]  = getImage(getCodeBase(),"image/" + img_names[index]);
			tracker.addImage(card_img[index],index);
		}
		for(index = 0;index < 10;index++) {//数字
			num_img[index]  = getImage(getCodeBase(),"image/" + num_img_names[index]);
			tracker.addImage(num_img[index],index);
		}
		ura_img   = getImage(getCodeBase(),"image/ura_star.gif");
		tracker.addImage(ura_img,img_number);
	//ボタン関連
		ok_img    = getImage(getCodeBase(),"image/ok_label.gif");
		tracker.addImage(ok_img,img_number);
		hi_img    = getImage(getCodeBase(),"image/high.gif");
		tracker.addImage(hi_img,img_number);
		lo_img    = getImage(getCodeBase(),"image/low.gif");
		tracker.addImage(lo_img,img_number);
		yes_img   = getImage(getCodeBase(),"image/yes.gif");
		tracker.addImage(yes_img,img_number);
		no_img    = getImage(getCodeBase(),"image/no.gif");
		tracker.addImage(no_img,img_number);
		reset_img = getImage(getCodeBase(),"image/reset.gif");
		tracker.addImage(reset_img,img_number);
		start_img = getImage(getCodeBase(),"image/start.gif");
		tracker.addImage(start_img,img_number);
		on_img    = getImage(getCodeBase(),"image/button1_on.gif");
		tracker.addImage(on_img,img_number);
		off_img   = getImage(getCodeBase(),"image/button1_off.gif");
		tracker.addImage(off_img,img_number);
		good_img  = getImage(getCodeBase(),"image/kabako_ok.gif");
		tracker.addImage(good_img,img_number);
		bad_img   = getImage(getCodeBase(),"image/kabako_x.gif");
		tracker.addImage(bad_img,img_number);
		coin_img  = getImage(getCodeBase(),"image/coin.gif");
		tracker.addImage(coin_img,img_number);
		game_over_img   = getImage(getCodeBase(),"image/game_over.gif");
		tracker.addImage(game_over_img,img_number);
		sound_on_img   = getImage(getCodeBase(),"image/sound_on.gif");
		tracker.addImage(sound_on_img,img_number);
		sound_off_img   = getImage(getCodeBase(),"image/sound_off.gif");
		tracker.addImage(sound_off_img,img_number);
		title_img   = getImage(getCodeBase(),"image/poker_title.gif");
		tracker.addImage(title_img,img_number);
		board_img   = getImage(getCodeBase(),"image/score_board.gif");
		tracker.addImage(board_img,img_number);
		
		try {tracker.waitForAll(180000);} catch (InterruptedException e) {}
		//パラメーター
		usePageParams();
		//画面レイアウト
		left_margin      = (applet_size.width - (card_width * 5 + space * 4)) / 2;
		// With the 310x360 size, left_margin is (310-274)/2 = 18, so the slots sit at x 18, 74,
		// 130, 186 and 242, y 71. yaku_field spans y 30-60, card_field y 70-152 and msg_field y
		// 160-225; button_field starts at 225.
		yaku_field   = new Rectangle(0,30,applet_size.width,
									 top_margin - 30 - 10);
		card_field   = new Rectangle(0,top_margin,applet_size.width,
									 card_height + 2);
		msg_field    = new Rectangle(0,top_margin + card_height + 10,applet_size.width,65);
		button_field = new Rectangle(0,msg_field.y + msg_field.height,applet_size.width,
			 						 button_height * 2 + space + 10);

		reset_rect   = new Rectangle(applet_size.width - 10 - button_width,applet_size.height - button_height - 10,button_width,button_height);
		score_field  = new Rectangle(10,applet_size.height - 50,applet_size.width - reset_rect.width - 30,40);
		// ok_rect and hi_rect are the same rectangle at x 120, y 235, and state decides which one
		// is live. yes and no sit side by side at x 79 and 161, and lo sits under hi at y 268.
		ok_rect      = new Rectangle((applet_size.width - button_width) / 2,
			 		 					button_field.y + 10,button_width,button_height);
		yes_rect     = new Rectangle(applet_size.width / 2 - button_width - space,
			 					button_field.y + 10,button_width,button_height);
		no_rect      = new Rectangle(applet_size.width / 2 + space,
			 	                	button_field.y + 10,button_width,button_height);
		hi_rect      = new Rectangle((applet_size.width - button_width) / 2,
											 button_field.y + 10,
											 button_width,	
											 button_height);
		lo_rect      = new Rectangle((applet_size.width - button_width) / 2,
											 button_field.y + 10 + button_height + space,
											 button_width,	
											 button_height);
		start_rect   = new Rectangle((applet_size.width - button_width) / 2,
			 					applet_size.height / 2 + 80,button_width,button_height);
		sound_rect  = new Rectangle((applet_size.width - button_width) / 2 + button_width,
			 						 applet_size.height / 2 + 80,button_width,button_height);
		//rect
		ok_button    = new RectButton(ok_rect,ok_img);
		yes_button   = new RectButton(yes_rect,yes_img);
		no_button    = new RectButton(no_rect,no_img);
		hi_button	 = new RectButton(hi_rect,hi_img);
		lo_button	 = new RectButton(lo_rect,lo_img);
		reset_button = new RectButton(reset_rect,reset_img);
		start_button = new RectButton(start_rect,start_img);
		sound_on_button = new RectButton(sound_rect,sound_on_img);
		sound_off_button = new RectButton(sound_rect,sound_off_img);
			
		for(index = 0;index < 5;index++)
			card_rect[index]  =
			new Rectangle(left_margin + (card_width + space) * index,
					top_margin + 1,card_width,card_height);
	  
		//デフォルト設定
		buf      = createImage(applet_size.width,applet_size.height);
		// board matches score_field, so show_score can repaint the score strip by itself.
		board    = createImage(score_field.width,score_field.height);
		buf_g    = buf.getGraphics();
		board_g  = board.getGraphics();
		// The counter and the thread are created here, so the first start call finds both and
		// creates nothing new.
		counter  = new ScoreCounter(this);
		counter.start();
		setCards();

		buf_g.clearRect(0,0,applet_size.width,applet_size.height);
		// State 5 makes run draw the footer and makes mouseReleased accept Start and the sound
		// toggle.
		state = 5;
		buf_g.drawImage(title_img,(applet_size.width - 273) / 2,40,this);
		show_button(start_button);
		show_button(sound_off_button);

		thread  = new Thread(this);
		thread.start();	
	}
	//色を指定  Integer.decodeってので"#"は不要
	private Color stringToColor(String s) {
		// Reads two hex digits per channel, so "C0C0C0" gives 192, 192, 192. s needs at least six
		// characters.
		int	red = Integer.decode("0x" + s.substring(0,2)).intValue();
		int	green = Integer.decode("0x" + s.substring(2,4)).intValue();
		int	blue = Integer.decode("0x" + s.substring(4,6)).intValue();

		return new Color(red,green,blue);
	}
	//高安選択カード描画？
	public void set_hilo() {
		// On the first guess of a round, clears the hand and lays the next deck card face up at
		// slot 0 as the base.
		if (hilo_count == 0) {
			clear_field(card_field);
			draw_card(all_cards[top_card],card_rect[0].x);
			main_g.drawImage(buf,0,0,this);
			top_card++;
		}
		// The face-down card slides from x 242 to slot 0 plus 20*hilo_count, redrawing the base
		// card each frame because the slide overlaps it. For hilo_count 1 it is drawn at 242 down
		// to 62 and lands at 38.
		hilo_count++;
		for(int slide_x=card_rect[4].x;
		card_rect[0].x + 20 * hilo_count<slide_x;) {
			buf_g.drawImage(ura_img,slide_x,card_rect[0].y,this);
			main_g.drawImage(buf,0,0,this);
			buf_g.clearRect(slide_x,card_rect[0].y,card_width,card_height);
			draw_card(all_cards[top_card-1],card_rect[0].x + 20 * (hilo_count-1));
			slide_x=slide_x-30;
			try {Thread.sleep(speed);} catch (InterruptedException e) {}
		}
		buf_g.drawImage(ura_img,card_rect[0].x + 20 * hilo_count,card_rect[0].y,this);
		show_msg("上か下かよ～く考えて選んでください。",0);
		show_button(hi_button);
		show_button(lo_button);
		// State 2 routes the next click to the hi and lo buttons.
		state = 2;
	}
}
