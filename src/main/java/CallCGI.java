/*
 * Sends a request to a CGI URL over a URLConnection and returns the reply text, with both
 * directions encoded as Shift_JIS. connect() must run first, because get() and post() use the
 * connection it stores. post() writes its body and then reads the reply through get().
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class CallCGI {

    /**
     * <p>URL</p>
     */
    private URL address;

    /**
     * <p>URLConnection</p>
     */
    private URLConnection cgi;

    /**
     * <p>
     * CallCGI コンストラクター
     * </p>
     * 
     * @param url
     *            アドレス
     */
    public CallCGI(URL url) {
	address = url;
    }

    /**
     * Only sets up the connection; the network exchange starts when get() or post() asks for a
     * stream.
     */
    public void connect() throws IOException {
	cgi = address.openConnection();
	cgi.setUseCaches(false);
	cgi.setRequestProperty("Content-type", "text/plain");
	cgi.setDoInput(true);
    }

    /**
     * <p>
     * GetによるCGI呼び出し
     * </p>
     * 
     * @return CGIの戻り値
     */
    public String get() throws IOException
    {
	BufferedReader inp = null;
	String rtn = "";

	try {
	    inp = new BufferedReader(new InputStreamReader(cgi.getInputStream(),
		    "SJIS"));
	    String line;
	    while ((line = inp.readLine()) != null) {
		// Each line gets a newline, so a reply of lines a and b becomes "a\nb\n"; an empty reply
		// gives "".
		rtn = rtn + line + "\n";
	    }
	    inp.close();
	} catch (IOException e) {
	    if (inp != null) {
		try {
		    inp.close();
		} catch (IOException ex)
		{
		}
	    }
	    throw e;
	}

	return rtn;
    }

    /**
     * <p>
     * POSTによるCGI呼び出し
     * </p>
     * 
     * @param parm
     *            POSTする文字列
     * @return CGIの戻り値
     */
    public String post(String parm) throws IOException
    {
	BufferedWriter outp = null;

	// ～と-の対策（＆は Shift_JIS の 0x8195 のまま）
	parm = parm.replace('\uff5e', '\u301c');
	// The SJIS encoder has codes for the wave dash and minus sign, but none for these fullwidth
	// forms.
	parm = parm.replace('\uff0d', '\u2212');

	// Must be set before getOutputStream is called.
	cgi.setDoOutput(true);

	try {
	    outp = new BufferedWriter(new OutputStreamWriter(
		    cgi.getOutputStream(), "SJIS"));
	    outp.write(parm);
	    outp.close();
	} catch (IOException e) {
	    if (outp != null) {
		try {
		    outp.close();
		} catch (IOException ex)
		{

		}
	    }
	    throw e;
	}

	// The reply is read on the same connection after the body is closed.
	return get();
    }
}
