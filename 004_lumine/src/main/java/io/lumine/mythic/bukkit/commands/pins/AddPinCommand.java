/*
 * Handles a player command that places a named pin in a pack at the player's current position.
 * onCommand strips an optional leading flag argument and resolves the pack by name through the
 * pack manager. It then converts the player's Bukkit location to an AbstractLocation, hands all
 * three to the pin manager's createPin, and replies with clickable text. Tab completion offers
 * pack keys for the first argument only.
 */
package io.lumine.mythic.bukkit.commands.pins;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.BukkitAdapter;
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

public class AddPinCommand extends Command<MythicBukkit> {

	public AddPinCommand(MythicBukkit plugin) {
		super(plugin);
	}

	public AddPinCommand(Command<MythicBukkit> parent) {
		super(parent);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		boolean optSilent = false;
		// A leading flag is only taken when at least two arguments exist, and any 's' in it
		// silences the reply, so ["-s","mypack","spawn"] becomes silent with args
		// ["mypack","spawn"].
		if (args != null && args.length > 1 && args[0].startsWith("-")) {
			if (args[0].contains("s")) optSilent = true;
			args = Arrays.copyOfRange(args, 1, args.length);
		}
		Player player = (Player) sender;
		// Fewer than two arguments returns false, unlike the unknown-pack case below, which
		// returns true without sending any message.
		if (args == null || args.length < 2) return false;
		String packName = args[0];
		String nodeName = args[1];
		
		// Check pack is valid
		Optional<Pack> maybePack = getPlugin().getPackManager().getPack(packName);
		if (maybePack.isEmpty()) return true;
		Pack pack = maybePack.get();
		
		// Set pin to player location
		AbstractLocation location = BukkitAdapter.adapt(player.getLocation());

		// Create pin and send message
		getPlugin().getPinManager().createPin(pack, nodeName, location);
		// The reply embeds click actions that copy the pin name and an @Pin{pin=...} targeter
		// string.
		if (!optSilent)
			CommandHelper.sendSuccess(sender, "Created Pin <gold><click:copy_to_clipboard:"+nodeName+">" + nodeName + " <gray>[<yellow><click:copy_to_clipboard:@Pin{pin="+nodeName+"}>Targeter<gray>]");
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if (args.length == 1) {
			return CollectionUtils.filterMatches(args[0], getPlugin().getPackManager().getPacks().stream().map(pack -> pack.getKey()).toList(), 2);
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
		return "createpin";
	}
	
	@Override
	public String[] getAliases() {
		return new String[] {"addpin", "cp"};
	}
}
