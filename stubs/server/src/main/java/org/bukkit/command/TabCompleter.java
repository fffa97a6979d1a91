// Stand-in for the server API (org.bukkit.command.TabCompleter): suggests completions for a command.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
