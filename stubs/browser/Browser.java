/*
 * Stand-in for a web browser with the Java plug-in: a window that holds one applet and a status
 * line, the applet's stub and context, and the page's script calls read from standard input.
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Arguments: the page's folder (the document base), then name=value words as an applet tag gives
 * them: code, codebase, width, height and the applet's parameters.
 */
public class Browser extends Frame implements AppletStub, AppletContext {
	private Hashtable params = new Hashtable();
	private Label status = new Label();
	private URL documentBase;
	private URL codeBase;
	private Applet applet;

	public static void main(String[] args) throws Exception {
		Browser browser = new Browser(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			browser.call(line);
		}
	}

	public Browser(String[] args) throws Exception {
		super("Browser");
		documentBase = new File(args[0]).toURI().toURL();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		String codebase = getParameter("codebase");
		codeBase = new URL(documentBase, codebase == null ? "." : codebase);
		applet = (Applet) Class.forName(getParameter("code")).newInstance();
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(Integer.parseInt(getParameter("width")),
				Integer.parseInt(getParameter("height"))));
		add("Center", applet);
		add("South", status);
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}

		});
		applet.init();
		pack();
		setVisible(true);
		applet.start();
	}

	/**
	 * A script call of the page: a public method of the applet and its arguments split at spaces.
	 */
	public void call(String line) {
		StringTokenizer st = new StringTokenizer(line, " ");
		if (!st.hasMoreTokens()) return;
		String name = st.nextToken();
		String[] words = new String[st.countTokens()];
		for (int i = 0; i < words.length; i++) {
			words[i] = st.nextToken();
		}
		Method[] methods = applet.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Class[] types = methods[i].getParameterTypes();
			if (!methods[i].getName().equals(name) || types.length != words.length) continue;
			try {
				Object[] values = new Object[words.length];
				for (int j = 0; j < words.length; j++) {
					if (types[j] == int.class) values[j] = Integer.valueOf(words[j]);
					else if (!"null".equals(words[j])) values[j] = words[j];
				}
				methods[i].invoke(applet, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		System.err.println("No such method: " + line);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return (String) params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setPreferredSize(new Dimension(width, height));
		pack();
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	/**
	 * Prints the target and URL instead of showing the document, unlike a browser, which loads it
	 * into that frame or window.
	 */
	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + target + " " + url);
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showStatus(String text) {
		status.setText(text);
	}

	/**
	 * Audio is not supported: this stub gives null, where a browser's context gives a clip.
	 */
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		return new Vector().elements();
	}

	/**
	 * The stream is dropped, so getStream always gives null, unlike a real context, which keeps
	 * the stream under its key.
	 */
	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return new Vector().iterator();
	}

}
