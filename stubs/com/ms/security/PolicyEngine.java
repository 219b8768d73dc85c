/*
 * Stand-in for the old browser vendor JVM's com.ms.security.PolicyEngine. A desktop JVM needs
 * no permission grant, so an assertion does nothing.
 */
package com.ms.security;

public class PolicyEngine {

    public static void assertPermission(PermissionID id) {
    }
}
