/*
 * Deletes a pin region identified by pack name and region name, and tells the sender whether the
 * pin manager removed it. Only players may run it. Tab completion offers pack keys for the first
 * argument. For the second, it offers the names of regions whose pack matches the first argument.
 */
package io.lumine.mythic.bukkit.commands.pins;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RemoveRegionCommand extends Command<MythicBukkit> {

	public RemoveRegionCommand(Command<MythicBukkit> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {

		Player player = (Player) sender;

		final String packName = args[0];
		final String nodeName = args[1];

		Optional<Pack> maybePack = getPlugin().getPackManager().getPack(packName);
		// An unknown pack returns with no message and removes nothing.
		if (maybePack.isEmpty()) {
			return true;
		}

		Pack pack = maybePack.get();

		// The message sent follows the boolean returned by removeRegion.
		if (getPlugin().getPinManager().removeRegion(pack, nodeName)) {
			CommandHelper.sendSuccess(sender, "Region removed");
		} else {
			CommandHelper.sendSuccess(sender, "Region could not be removed");
		}

		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if (args.length == 1) {
			return CollectionUtils.filterMatches(args[0], getPlugin().getPackManager().getPacks().stream().map(pack -> pack.getKey()).toList(), 2);
		}
		if (args.length == 2) {
			// Regions are filtered by comparing their pack's property node with the typed pack
			// name, ignoring case.
			return CollectionUtils.filterMatches(args[1], getPlugin().getPinManager().getRegions().values().stream().filter(pin -> pin.getPack().getPropertyNode().equalsIgnoreCase(args[0])).map(pin -> pin.getPropertyNode()).toList(), 2);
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
		return "removeregion";
	}

	@Override
	public String[] getAliases() {
		return new String[] { "rr" };
	}

}
