// Stand-in for the server API (org.bukkit.command.SimpleCommandMap): commands by label (with the
// "fallback:label" form), dispatch of a command line and tab completion.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;

public class SimpleCommandMap implements CommandMap {

    protected final Map<String, Command> knownCommands = new HashMap<>();
    private final Server server;

    /**
     * No built-in commands are registered here, unlike Bukkit, whose constructor adds its default
     * server commands.
     */
    public SimpleCommandMap(Server server) {
        this.server = server;
    }

    @Override
    public void registerAll(String fallbackPrefix, List<Command> commands) {
        if (commands != null) {
            for (Command c : commands) {
                register(fallbackPrefix, c);
            }
        }
    }

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        return register(command.getName(), fallbackPrefix, command);
    }

    @Override
    public boolean register(String label, String fallbackPrefix, Command command) {
        label = label.toLowerCase(Locale.ROOT).trim();
        fallbackPrefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = register(label, command, false, fallbackPrefix);
        List<String> aliases = command.getAliases();
        List<String> kept = new ArrayList<>();
        for (String alias : aliases) {
            if (register(alias.toLowerCase(Locale.ROOT).trim(), command, true, fallbackPrefix)) {
                kept.add(alias);
            }
        }
        if (kept.size() != aliases.size()) {
            command.setAliases(kept);
        }
        if (!registered) {
            command.setLabel(fallbackPrefix + ":" + label);
        }
        command.register(this);
        return registered;
    }

    private synchronized boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
        knownCommands.put(fallbackPrefix + ":" + label, command);
        boolean registered = true;
        // Bukkit first refuses an alias whose label is already a key; this stub lacks that check,
        // so an alias can overwrite another command's alias entry.
        Command conflict = knownCommands.get(label);
        if (conflict != null && conflict.getLabel().equals(label)) {
            return false;
        }
        if (!isAlias) {
            command.setLabel(label);
        }
        knownCommands.put(label, command);
        return registered;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        String[] args = commandLine.split(" ");
        if (args.length == 0) {
            return false;
        }
        String sentCommandLabel = args[0].toLowerCase(Locale.ROOT);
        if (sentCommandLabel.startsWith("/")) {
            sentCommandLabel = sentCommandLabel.substring(1);
        }
        Command target = getCommand(sentCommandLabel);
        if (target == null) {
            return false;
        }
        try {
            target.execute(sender, sentCommandLabel, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }

    @Override
    public synchronized void clearCommands() {
        for (Command command : knownCommands.values()) {
            command.unregister(this);
        }
        knownCommands.clear();
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        return tabComplete(sender, cmdLine, null);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine, Location location) {
        int spaceIndex = cmdLine.indexOf(' ');
        if (spaceIndex == -1) {
            ArrayList<String> completions = new ArrayList<>();
            String prefix = cmdLine.startsWith("/") ? "/" : "";
            String typed = cmdLine.substring(prefix.length()).toLowerCase(Locale.ROOT);
            for (Map.Entry<String, Command> entry : knownCommands.entrySet()) {
                String name = entry.getKey();
                if (name.startsWith(typed) && entry.getValue().testPermissionSilent(sender)) {
                    completions.add(prefix + name);
                }
            }
            completions.sort(String.CASE_INSENSITIVE_ORDER);
            return completions;
        }
        String commandName = cmdLine.substring(0, spaceIndex);
        Command target = getCommand(commandName.startsWith("/") ? commandName.substring(1) : commandName);
        if (target == null || !target.testPermissionSilent(sender)) {
            return null;
        }
        String[] args = cmdLine.substring(spaceIndex + 1).split(" ", -1);
        try {
            // The location is never passed on here, unlike Bukkit, which hands it to the command's
            // location-aware tabComplete.
            return target.tabComplete(sender, commandName, args);
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing tab-completer for '" + cmdLine + "' in " + target, ex);
        }
    }

    public Collection<Command> getCommands() {
        return new ArrayList<>(knownCommands.values());
    }

    @Override
    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }

    protected Server getServer() {
        return server;
    }
}
