// Stand-in for the server API (org.bukkit.plugin.EventExecutor): calls a listener with an event.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.Listener;

public interface EventExecutor {

    void execute(Listener listener, Event event) throws EventException;
}
