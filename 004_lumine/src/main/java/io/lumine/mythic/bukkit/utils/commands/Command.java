package io.lumine.mythic.bukkit.utils.commands;

import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * A command node. The first argument that names a subcommand, or one of its aliases, passes the
 * rest of the arguments on to it; otherwise this node checks the sender's permission and, unless
 * it is console friendly, that the sender is a player, then runs {@link #onCommand}.
 * Registered with the server, the root node is its executor and tab completer.
 */
public abstract class Command<T extends LuminePlugin> implements CommandExecutor, TabCompleter {

	protected final T plugin;
	protected final Command<T> parent;
	/**
	 * Keys are lower-cased names and aliases, so several keys can point to one node; LinkedHashMap
	 * keeps the registration order for tab completion.
	 */
	private final Map<String, Command<T>> subCommands = new LinkedHashMap<>();

	public Command(T plugin) {
		this.plugin = plugin;
		this.parent = null;
	}

	/**
	 * A child always shares its parent's plugin.
	 */
	public Command(Command<T> parent) {
		this.plugin = parent.getPlugin();
		this.parent = parent;
	}

	public abstract boolean onCommand(CommandSender sender, String[] args);

	public abstract List<String> onTabComplete(CommandSender sender, String[] args);

	/**
	 * The name that selects this node under its parent; null for a root node.
	 */
	public abstract String getName();

	/**
	 * The permission needed to run this node; null or empty for none.
	 */
	public abstract String getPermissionNode();

	public abstract boolean isConsoleFriendly();

	public String[] getAliases() {
		return new String[0];
	}

	public T getPlugin() {
		return plugin;
	}

	public Command<T> getParent() {
		return parent;
	}

	/**
	 * Registers the commands under their names and aliases; a later command takes over a name
	 * already in use.
	 */
	@SafeVarargs
	public final void addSubCommands(Command<T>... commands) {
		for (Command<T> command : commands) {
			if (command.getName() != null) {
				// Both lookups lower-case with Locale.ROOT the same way, so matching ignores case
				// whatever the server's default locale.
				subCommands.put(command.getName().toLowerCase(Locale.ROOT), command);
			}
			for (String alias : command.getAliases()) {
				subCommands.put(alias.toLowerCase(Locale.ROOT), command);
			}
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
		return process(sender, args);
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, org.bukkit.command.Command command, String alias, String[] args) {
		return tabComplete(sender, args);
	}

	public boolean process(CommandSender sender, String[] args) {
		// The subcommand is chosen before this node's permission is checked, so each node checks
		// only its own permission, not its parents'.
		if (args.length > 0) {
			final Command<T> sub = subCommands.get(args[0].toLowerCase(Locale.ROOT));
			if (sub != null) {
				// The matched name is dropped; "a b c" reaches sub-node "a" as "b c".
				return sub.process(sender, Arrays.copyOfRange(args, 1, args.length));
			}
		}
		if (!hasPermission(sender)) {
			Text.sendMessage(sender, "<red>你没有使用此命令的权限。");
			return true;
		}
		// Checked after the permission, so a console sender without permission gets the permission
		// message.
		if (!isConsoleFriendly() && !(sender instanceof Player)) {
			Text.sendMessage(sender, "<red>此命令只能由玩家执行。");
			return true;
		}
		return onCommand(sender, args);
	}

	/**
	 * For the first argument, the names of the subcommands the sender may use that start with it,
	 * followed by this node's own completions; deeper arguments go to the named subcommand.
	 */
	public List<String> tabComplete(CommandSender sender, String[] args) {
		// Only with more than one argument is the first a finished subcommand name; a lone
		// argument is still being typed.
		if (args.length > 1) {
			final Command<T> sub = subCommands.get(args[0].toLowerCase(Locale.ROOT));
			if (sub != null) {
				return sub.hasPermission(sender) ? sub.tabComplete(sender, Arrays.copyOfRange(args, 1, args.length)) : Collections.emptyList();
			}
		}
		final List<String> completions = new ArrayList<>();
		if (args.length == 1) {
			final String typed = args[0].toLowerCase(Locale.ROOT);
			// Aliases map to the same node, so the set drops repeats while keeping order; only
			// each node's name is offered, never its aliases.
			for (Command<T> sub : new java.util.LinkedHashSet<>(subCommands.values())) {
				final String name = sub.getName();
				if (name != null && name.toLowerCase(Locale.ROOT).startsWith(typed) && sub.hasPermission(sender)) {
					completions.add(name);
				}
			}
		}
		// Runs also when args name no subcommand, or when names were already offered above.
		if (hasPermission(sender)) {
			final List<String> own = onTabComplete(sender, args);
			if (own != null) completions.addAll(own);
		}
		return completions;
	}

	public boolean hasPermission(CommandSender sender) {
		final String permission = getPermissionNode();
		// A null or empty node means anyone may run it.
		return permission == null || permission.isEmpty() || sender.hasPermission(permission);
	}
}
