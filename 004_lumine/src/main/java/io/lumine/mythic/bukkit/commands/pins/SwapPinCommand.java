/*
 * Exchanges the locations of two pins named by the first and second arguments. Both pins are
 * looked up in the pin manager and both must be SinglePin instances. Each is then moved to the
 * other's first location through movePin. A failed lookup or a multi-location pin stops the
 * command with an error before anything moves, and console senders are allowed.
 */
package io.lumine.mythic.bukkit.commands.pins;

import io.lumine.mythic.api.adapters.AbstractLocation;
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

public class SwapPinCommand extends Command<MythicBukkit> {

	public SwapPinCommand(Command<MythicBukkit> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {

		Player player = sender instanceof Player ? (Player) sender : null;

		final String node1Name = args[0];
		final String node2Name = args[1];

		Optional<Pin> maybePin1 = getPlugin().getPinManager().getPin(node1Name);
		if (maybePin1.isEmpty()) {
			CommandHelper.sendError(sender, "Pin 1 not found.");
			return true;
		}

		Pin pin1 = maybePin1.get();

		Optional<Pin> maybePin2 = getPlugin().getPinManager().getPin(node2Name);
		if (maybePin2.isEmpty()) {
			CommandHelper.sendError(sender, "Pin 2 not found.");
			return true;
		}

		Pin pin2 = maybePin2.get();

		// The type checks come after both lookups, so a missing pin is reported before a type
		// mismatch.
		if (!(pin1 instanceof SinglePin)) {
			CommandHelper.sendError(sender, "MultiPin does not support moving.");
			return true;
		}

		if (!(pin2 instanceof SinglePin)) {
			CommandHelper.sendError(sender, "MultiPin does not support moving.");
			return true;
		}

		SinglePin single1Pin = (SinglePin) pin1;
		SinglePin single2Pin = (SinglePin) pin2;

		// Both original locations are captured before either move, because after pin 1 moves, pin
		// 2 would otherwise read pin 1's new spot. Example: pin A at X and pin B at Y end with A
		// at Y and B at X.
		AbstractLocation pin1Location = single1Pin.getLocations().get(0);
		AbstractLocation pin2Location = single2Pin.getLocations().get(0);

		getPlugin().getPinManager().movePin(single1Pin, pin2Location);
		getPlugin().getPinManager().movePin(single2Pin, pin1Location);

		CommandHelper.sendSuccess(sender, "Swapped locations of " + node1Name + " and " + node2Name);

		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if (args.length == 1) {
			// Both arguments complete from the same set of names, the keys of the pin map.
			return CollectionUtils.filterMatches(args[0], getPlugin().getPinManager().getPins().keySet().stream().toList(), 2);
		}
		if (args.length == 2) {
			return CollectionUtils.filterMatches(args[1], getPlugin().getPinManager().getPins().keySet().stream().toList(), 2);
		}
		return Collections.emptyList();
	}

	@Override
	public String getPermissionNode() {
		return "mythicmobs.command.pins";
	}

	/**
	 * Returning true lets the console past this check, and onCommand only treats the sender as a
	 * Player when it is one.
	 */
	@Override
	public boolean isConsoleFriendly() {
		return true;
	}

	@Override
	public String getName() {
		return "swap";
	}

}
