/*
 * Stand-in for the browser's LiveConnect bridge: the page's window, whose scripts are printed on
 * standard output and not run.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

	public static JSObject getWindow(Applet applet) throws JSException {
		return new JSObject();
	}

	public Object eval(String script) throws JSException {
		System.out.println("eval " + script);
		return null;
	}

}
