// Stand-in for the server API (org.bukkit.command.PluginIdentifiableCommand): a command owned by a
// plugin.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public interface PluginIdentifiableCommand {

    Plugin getPlugin();
}
