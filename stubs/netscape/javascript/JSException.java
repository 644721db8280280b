/*
 * Stand-in for the browser's LiveConnect bridge: the error of a failed call into the page.
 */
package netscape.javascript;

public class JSException extends RuntimeException {
}
