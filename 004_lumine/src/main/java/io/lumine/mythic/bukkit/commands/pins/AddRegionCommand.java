/*
 * Handles a player command that registers the player's current WorldEdit selection as a named,
 * optionally tagged region in a pack. onCommand checks the argument count, parses tags and
 * resolves the pack. It then reads the selection through Regions and passes pack, name, region and
 * tags to the pin manager's createRegion. Each failed step returns true, after an error message
 * except for an unknown pack, which is silent. Tab completion offers pack keys for the first
 * argument.
 */
package io.lumine.mythic.bukkit.commands.pins;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.serialize.Region;
import io.lumine.mythic.bukkit.utils.worldedit.Regions;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AddRegionCommand extends Command<MythicBukkit> {

	public AddRegionCommand(MythicBukkit plugin) {
		super(plugin);
	}

	public AddRegionCommand(Command<MythicBukkit> parent) {
		super(parent);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		Player player = (Player) sender;
		// Pack and name are both required; the tag list is optional.
		if (args.length < 2) {
			CommandHelper.sendError(sender, "Usage: " + getName() + " <pack> <name> [tags]");
			return true;
		}
		String packName = args[0];
		String nodeName = args[1];
		// Tags come from a single comma-separated third argument, each trimmed, and the set drops
		// duplicates, so "a, b,a" yields {a, b}.
		Collection<String> tags = Sets.newConcurrentHashSet();
		if (args.length > 2) {
			for (String tag : args[2].split(",")) {
				tags.add(tag.trim());
			}
		}		
		// Check pack is valid
		Optional<Pack> maybePack = getPlugin().getPackManager().getPack(packName);
		if (maybePack.isEmpty()) return true;
		Pack pack = maybePack.get();
		
		// Get region
		Optional<Region> maybeRegion = Regions.getPlayerSelection(player);
		// Without a selection for this player, nothing is created.
		if (maybeRegion.isEmpty()) {
			CommandHelper.sendError(sender, "No region selected. Use WorldEdit wand to select.");
			return true;
		}
		
		// Create Region
		getPlugin().getPinManager().createRegion(pack, nodeName, maybeRegion.get(), tags);
		// The reply offers the same name and @Pin{pin=...} targeter copy actions as AddPinCommand.
		CommandHelper.sendSuccess(sender, "Created Region <gold><click:copy_to_clipboard:"+nodeName+">" + nodeName + " <gray>[<yellow><click:copy_to_clipboard:@Pin{pin="+nodeName+"}>Targeter<gray>]");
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
		return "createregion";
	}
	
	@Override
	public String[] getAliases() {
		return new String[] {"addregion", "cr"};
	}
}
