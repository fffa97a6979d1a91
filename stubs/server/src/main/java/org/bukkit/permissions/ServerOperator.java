// Stand-in for the server API (org.bukkit.permissions.ServerOperator): something that can be a server
// operator.
package org.bukkit.permissions;

public interface ServerOperator {

    boolean isOp();

    void setOp(boolean value);
}
