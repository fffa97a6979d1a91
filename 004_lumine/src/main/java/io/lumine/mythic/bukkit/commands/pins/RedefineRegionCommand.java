/*
 * Replaces the bounds of an existing pin region with the player's current WorldEdit selection. The
 * region is looked up by name alone, and the selection is read through Regions. The region is then
 * updated and saved, and the pin manager's grid index is regenerated. Only players may use it.
 */
package io.lumine.mythic.bukkit.commands.pins;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.serialize.Region;
import io.lumine.mythic.bukkit.utils.worldedit.Regions;
import io.lumine.mythic.core.skills.pins.PinRegion;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RedefineRegionCommand extends Command<MythicBukkit> {

	public RedefineRegionCommand(Command<MythicBukkit> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {

		// The cast depends on isConsoleFriendly returning false, so the sender is a player; the
		// region name comes from args[0].
		Player player = (Player) sender;

		final String nodeName = args[0];
		Optional<PinRegion> maybeRegion = getPlugin().getPinManager().getRegion(nodeName);

		if (maybeRegion.isEmpty()) {
			CommandHelper.sendError(sender, "Region not found");
			return true;
		}

		PinRegion region = maybeRegion.get();

		// Both the region and a selection must exist before anything changes, and if either is
		// missing the stored region is left untouched.
		Optional<Region> maybeSelectedRegion = Regions.getPlayerSelection(player);
		if (maybeSelectedRegion.isEmpty()) {
			CommandHelper.sendError(sender, "No region selected. Use WorldEdit wand to select.");
			return true;
		}

		// Bounds are set before save so the saved data holds the new selection, and
		// generateGridIndex runs last so it is built from the updated region.
		region.setRegion(maybeSelectedRegion.get());
		region.save();
		getPlugin().getPinManager().generateGridIndex();

		CommandHelper.sendSuccess(sender, "Region redefined");

		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if (args.length == 1) {
			return CollectionUtils.filterMatches(args[0], getPlugin().getPinManager().getRegions().keySet().stream().toList(), 2);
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
		return "redefineregion";
	}

	@Override
	public String[] getAliases() {
		return new String[] { "rdr" };
	}

}
