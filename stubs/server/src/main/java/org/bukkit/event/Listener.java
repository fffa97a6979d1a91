// Stand-in for the server API (org.bukkit.event.Listener): marks a class that has event handlers.
package org.bukkit.event;

public interface Listener {
}
