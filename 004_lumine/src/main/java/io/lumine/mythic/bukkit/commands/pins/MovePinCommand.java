/*
 * Moves an existing pin to the player's current position. The pin is looked up by name alone, with
 * no pack argument. Only a SinglePin is passed to the pin manager's movePin; any other pin type
 * gets an error. Tab completion lists the registered pin names for the first argument, drawn from
 * the same map the lookup uses.
 */
package io.lumine.mythic.bukkit.commands.pins;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.skills.pins.Pin;
import io.lumine.mythic.core.skills.pins.SinglePin;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MovePinCommand extends Command<MythicBukkit> {

	public MovePinCommand(Command<MythicBukkit> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		Player player = (Player) sender;
		String nodeName = args[0];		
		AbstractLocation location = BukkitAdapter.adapt(player.getLocation());
		// The name is used directly as the key in the manager's pin lookup, matching the keys
		// offered by tab completion.
		Optional<Pin> maybePin = getPlugin().getPinManager().getPin(nodeName);
		if (maybePin.isEmpty()) {
			CommandHelper.sendError(sender, "Pin not found.");
			return true;
		}
		
		Pin pin = maybePin.get();
		// MultiPin and any other non-single pin are refused, since a move supplies only one
		// location.
		if (pin instanceof SinglePin singlePin) {
			getPlugin().getPinManager().movePin(singlePin, location);
			CommandHelper.sendSuccess(sender, "Updated Pin <gold><click:copy_to_clipboard:"+nodeName+">" + nodeName + " <gray>[<yellow><click:copy_to_clipboard:@Pin{pin="+nodeName+"}>Targeter<gray>]");
		} else {
			CommandHelper.sendError(sender, "MultiPin does not support moving.");
		}
		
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
		return "move";
	}
	
	@Override
	public String[] getAliases() {
		return new String[] {"m"};
	}
}
