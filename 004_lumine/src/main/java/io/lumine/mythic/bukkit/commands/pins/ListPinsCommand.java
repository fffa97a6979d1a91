/*
 * Lists every registered pin to a player, nearest first. onCommand works in two passes. It first
 * builds a map from each SinglePin or MultiPin to its distance from the player. It then sorts the
 * entries by that distance and prints one clickable line per pin, plus one line per location for a
 * MultiPin. Every printed line carries a ✕ button that runs a removal subcommand, and a footer
 * closes the output.
 */
package io.lumine.mythic.bukkit.commands.pins;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.skills.pins.MultiPin;
import io.lumine.mythic.core.skills.pins.Pin;
import io.lumine.mythic.core.skills.pins.SinglePin;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ListPinsCommand extends Command<MythicBukkit> {

	public ListPinsCommand(Command<MythicBukkit> parent) {
		super(parent);
	}
	

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		Player player = (Player) sender;
		AbstractLocation playerLocation = BukkitAdapter.adapt(player.getLocation());
		
		CommandHelper.sendEditorMessage(sender, "<gold><bold>List of Pins:");		
		
		// Pins of any type other than SinglePin or MultiPin get no entry here and are therefore
		// never listed.
		Map<Pin, Double> pinDistanceMap = new HashMap<>();		
		for (Map.Entry<String, Pin> entry : getPlugin().getPinManager().getPins().entrySet()) {
			Pin pin = entry.getValue();
			if (pin instanceof SinglePin singlePin) {
				// A SinglePin is measured by its first location only.
				double distance = singlePin.getLocations().get(0).distance(playerLocation);
				pinDistanceMap.put(singlePin, distance);
			} else if (pin instanceof MultiPin multiPin) {				
				// A MultiPin uses its nearest location: locations 5 and 12 blocks away give 5.
				// With no locations the value stays Double.MAX_VALUE, so that pin sorts last.
				double minDistance = Double.MAX_VALUE;
				for (AbstractLocation location : multiPin.getLocations()) {
					double distance = location.distance(playerLocation);
					minDistance = Math.min(minDistance, distance);
				}				
				pinDistanceMap.put(multiPin, minDistance);
			}
		}
		
		// HashMap iteration order is arbitrary, so this ascending sort by distance alone sets the
		// printed order; pins at equal distance keep no defined order among themselves.
		List<Map.Entry<Pin, Double>> sortedEntries = pinDistanceMap.entrySet().stream().sorted(Map.Entry.comparingByValue()).collect(Collectors.toList());
		
		for (Map.Entry<Pin, Double> entry : sortedEntries) {
			Pin pin = entry.getKey();
			Double distance = entry.getValue();
			
			StringBuilder message = new StringBuilder();
			if (pin instanceof SinglePin singlePin) {				
				// The ✕ button runs removepin with the pin's pack key and property node.
				message.append("<red><click:run_command:/mm p removepin "+singlePin.getPack().getKey()+" "+singlePin.getPropertyNode()+">✕</click> ");
				// The distance is printed as an unformatted double.
				message.append("<white>Pin <yellow><click:copy_to_clipboard:" + singlePin.getPropertyNode() + ">" + singlePin.getPropertyNode() + "</click> - <aqua>" + singlePin.getLocations().get(0).serializeShortForm() + " (Distance: " + distance + ")");
				Text.sendMessage(sender, message.toString());
			} else if (pin instanceof MultiPin multiPin) {
				message.append("<red><click:run_command:/mm p removepin "+multiPin.getPack().getKey()+" "+multiPin.getPropertyNode()+">✕</click> ");
				message.append("<white>Pin <yellow><click:copy_to_clipboard:" + multiPin.getPropertyNode() + ">" + multiPin.getPropertyNode() + "</click> (Distance: " + distance + ")");
				Text.sendMessage(sender, message.toString());
				for (AbstractLocation location : multiPin.getLocations()) {
					StringBuilder message2 = new StringBuilder();
					// Each per-location button adds that location's short form to the removemulti
					// command, so every button names one location of the MultiPin.
					message2.append("<red><click:run_command:/mm p removemulti "+multiPin.getPack().getKey()+" "+multiPin.getPropertyNode()+" "+location.serializeShortForm()+">✕</click> ");
					message2.append("<gray>- <aqua>" + location.serializeShortForm());
					Text.sendMessage(sender, message2.toString());					
				}
			}
		}
		
		// Send Footer
		CommandHelper.sendFooter(sender);
		
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		return Collections.emptyList();
	}

	@Override
	public String getPermissionNode() {
		return "mythicmobs.command.pins.list";
	}

	@Override
	public boolean isConsoleFriendly() {
		return false;
	}

	@Override
	public String getName() {
		return "list";
	}
}
