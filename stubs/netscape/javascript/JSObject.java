/*
 * Stand-in for the browser plug-in's netscape.javascript.JSObject: the script window of the page
 * that holds the applet. There is no page script here, so a call is printed on one line to
 * standard output (what the page's script would receive) and answers null.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object call(String methodName, Object[] args) {
        StringBuilder line = new StringBuilder("JS call: ").append(methodName).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            line.append(i > 0 ? ", " : "").append(args[i]);
        }
        System.out.println(line.append(')'));
        return null;
    }
}
