/*
 * Deletes a pin identified by pack name and pin name, and reports the outcome unless a silent flag
 * is given. An optional leading argument that starts with a dash is read as flags and removed
 * before the pack and pin names are parsed. Tab completion offers pack keys first, then the names
 * of pins belonging to the typed pack.
 */
package io.lumine.mythic.bukkit.commands.pins;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RemovePinCommand extends Command<MythicBukkit> {

	public RemovePinCommand(Command<MythicBukkit> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {

		// Optional parameters
		boolean optSilent = false;

		// Flags are parsed only when at least one more argument follows, so a lone -s is treated
		// as the pack name. For example, [-s, Pack, Node] sets silent and leaves [Pack, Node],
		// while [-x, Pack, Node] is stripped but stays verbose.
		if (args != null && args.length > 1 && args[0].startsWith("-")) {
			if (args[0].contains("s")) {
				optSilent = true;
			}

			// Strip away the first array index that contains the command parameters (if included)
			args = Arrays.copyOfRange(args, 1, args.length);
		}

		Player player = (Player) sender;

		final String packName = args[0];
		final String nodeName = args[1];

		Optional<Pack> maybePack = getPlugin().getPackManager().getPack(packName);
		// An unknown pack ends the command with no message, even when silent is off.
		if (maybePack.isEmpty()) {
			return true;
		}

		Pack pack = maybePack.get();

		if (getPlugin().getPinManager().removePin(pack, nodeName)) {
			if (!optSilent)
				CommandHelper.sendSuccess(sender, "Pin removed");
		} else {
			if (!optSilent)
				CommandHelper.sendSuccess(sender, "Pin could not be removed");
		}

		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if (args.length == 1) {
			return CollectionUtils.filterMatches(args[0], getPlugin().getPackManager().getPacks().stream().map(pack -> pack.getKey()).toList(), 2);
		}
		if (args.length == 2) {
			// Pins are matched to the pack by comparing the pack's property node with the first
			// argument, ignoring case.
			return CollectionUtils.filterMatches(args[1], getPlugin().getPinManager().getPins().values().stream().filter(pin -> pin.getPack().getPropertyNode().equalsIgnoreCase(args[0])).map(pin -> pin.getPropertyNode()).toList(), 2);
		}
		return Collections.emptyList();
	}

	@Override
	public String getPermissionNode() {
		return "mythicmobs.command.pins";
	}

	@Override
	public boolean isConsoleFriendly() {
		return false;
	}

	@Override
	public String getName() {
		return "removepin";
	}

	@Override
	public String[] getAliases() {
		return new String[] { "rp" };
	}

}
