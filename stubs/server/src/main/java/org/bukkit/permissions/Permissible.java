// Stand-in for the server API (org.bukkit.permissions.Permissible): something that holds permissions
// by name.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {

    boolean isPermissionSet(String name);

    boolean hasPermission(String name);
}
