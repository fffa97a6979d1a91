// Stand-in for the server API (org.bukkit.command.TabExecutor): both executor and tab completer.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
