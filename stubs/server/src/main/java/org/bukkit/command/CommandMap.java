// Stand-in for the server API (org.bukkit.command.CommandMap): the registry of commands by label.
package org.bukkit.command;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;

public interface CommandMap {

    void registerAll(String fallbackPrefix, List<Command> commands);

    boolean register(String label, String fallbackPrefix, Command command);

    boolean register(String fallbackPrefix, Command command);

    boolean dispatch(CommandSender sender, String cmdLine) throws CommandException;

    void clearCommands();

    Command getCommand(String name);

    List<String> tabComplete(CommandSender sender, String cmdLine) throws IllegalArgumentException;

    List<String> tabComplete(CommandSender sender, String cmdLine, Location location) throws IllegalArgumentException;

    Map<String, Command> getKnownCommands();
}
