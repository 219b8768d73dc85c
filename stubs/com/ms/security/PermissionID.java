/*
 * Stand-in for the old browser vendor JVM's com.ms.security.PermissionID: the permissions that
 * PolicyEngine.assertPermission is asked for.
 */
package com.ms.security;

public class PermissionID {

    public static final PermissionID SYSTEM = new PermissionID();
    public static final PermissionID NETIO = new PermissionID();
}
