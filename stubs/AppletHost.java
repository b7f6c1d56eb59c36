// Stand-in for the browser's applet host, not a browser: no applet host runs on this JDK. It plays
// the page's tag <applet code="LonelyPoker.class" width="310" height="360"> in a window, with the
// codebase URL and the <param>s given on the command line, and answers the applet's AppletStub and
// AppletContext calls: images through the AWT toolkit, audio clips through Applet.newAudioClip,
// and showDocument printed. It shows the window, calls init() and start(), stop() and start()
// again when the window is iconified and restored, and stop() then destroy() when it closes.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletHost extends Frame implements AppletStub, AppletContext {
    final Applet applet;
    final URL codeBase;
    final Map<String, String> params = new HashMap<>();

    /** Usage: AppletHost CODEBASE_URL [name=value ...] */
    public static void main(String[] args) throws Exception {
        String[] params = new String[args.length - 1];
        System.arraycopy(args, 1, params, 0, params.length);
        AppletHost host = new AppletHost(new LonelyPoker(), new URL(args[0]), params);
        host.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                host.close();
                System.exit(0);
            }
        });
        host.start();
    }

    AppletHost(Applet applet, URL codeBase, String... params) {
        super("LonelyPoker");
        this.applet = applet;
        this.codeBase = codeBase;
        for (String p : params) {
            int eq = p.indexOf('=');
            this.params.put(p.substring(0, eq).toLowerCase(), p.substring(eq + 1));
        }
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(310, 360));
        add(applet);
        pack();
        addWindowListener(new WindowAdapter() {
            public void windowIconified(WindowEvent e) { applet.stop(); }
            public void windowDeiconified(WindowEvent e) { applet.start(); }
        });
    }

    void start() {
        setVisible(true);
        applet.init();
        applet.start();
    }

    void close() {
        applet.stop();
        applet.destroy();
        dispose();
    }

    // AppletStub
    public boolean isActive() { return isDisplayable(); }
    /**
     * A browser gives the URL of the page holding the applet here, but this host returns the
     * codebase for both.
     */
    public URL getDocumentBase() { return codeBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * This host always returns null, where a browser returns the applet of that name on the page.
     */
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    public void showStatus(String status) { System.out.println(status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
