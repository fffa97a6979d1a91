// Stand-in for the server API (org.bukkit.plugin.IllegalPluginAccessException): a disabled plugin tried
// to register a listener or task.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {

    public IllegalPluginAccessException() {
    }

    public IllegalPluginAccessException(String msg) {
        super(msg);
    }
}
