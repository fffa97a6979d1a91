/*
 * Reports to a player the keys of the structures that the world handler finds at the player's
 * current location, sending a header line and then one "- key" line per structure.
 */
package io.lumine.mythic.bukkit.commands.utility;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractStructure;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GetStructuresCommand extends Command<MythicBukkit>{

	public GetStructuresCommand(Command<MythicBukkit> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		// The cast relies on the sender being a Player, and isConsoleFriendly returns false for
		// this command.
		Player player = ((Player) sender);
		AbstractLocation location = BukkitAdapter.adapt(player.getLocation());
		Collection<AbstractStructure> structures = getPlugin().getVolatileCodeHandler().getWorldHandler().getStructures(location);
		// The header is sent before the loop, so an empty collection yields the header alone.
		CommandHelper.sendSuccess(sender, "你当前位置的结构：");
		for (AbstractStructure struct : structures) {
			CommandHelper.sendSuccess(sender, "- " + struct.getKey());
		}
		// Returns true whether or not any structures were found.
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		return null;
	}

	@Override
	public String getPermissionNode() {
		return "mythicmobs.command.utilities.getstructures";
	}

	@Override
	public boolean isConsoleFriendly() {
		return false;
	}

	@Override
	public String getName() {
		return "getstructures";
	}

}
