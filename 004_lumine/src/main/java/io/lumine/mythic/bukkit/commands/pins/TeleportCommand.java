/*
 * Teleports the player to a named pin; the command is registered as warp with aliases teleport and
 * tp. The pin is found by name in the pin manager, and its first location is converted to a Bukkit
 * Location through BukkitAdapter. The player is moved there and a sound is played at the arrival
 * point. Only players may use it.
 */
package io.lumine.mythic.bukkit.commands.pins;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.skills.pins.Pin;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TeleportCommand extends Command<MythicBukkit> {

	public TeleportCommand(Command<MythicBukkit> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {

		Player player = (Player) sender;
		final String nodeName = args[0];

		Optional<Pin> maybePin = getPlugin().getPinManager().getPin(nodeName);
		if (maybePin.isEmpty()) {
			CommandHelper.sendError(sender, "Pin not found.");
			return true;
		}

		Pin pin = maybePin.get();
		// Any pin type is accepted here, and for pins holding several locations only the first one
		// is used.
		AbstractLocation aLocation = pin.getLocations().get(0);
		Location location = BukkitAdapter.adapt(aLocation);
		player.teleport(location);
		// Volume 1 and pitch 2 are passed to playSound for the respawn anchor deplete sound.
		player.playSound(location, "block.respawn_anchor.deplete", 1, 2);

		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if (args.length == 1) {
			return CollectionUtils.filterMatches(args[0], getPlugin().getPinManager().getPins().keySet().stream().toList(), 2);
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
		return "warp";
	}

	@Override
	public String[] getAliases() {
		return new String[] { "teleport", "tp" };
	}

}
