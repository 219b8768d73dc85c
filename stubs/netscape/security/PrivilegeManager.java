/*
 * Stand-in for the old browser plug-in's netscape.security.PrivilegeManager. A desktop JVM
 * needs no privilege grant, so a request does nothing.
 */
package netscape.security;

public class PrivilegeManager {

    public static void enablePrivilege(String target) {
    }
}
