/*
 * Gives the player a wand item for a pin, which the pin manager builds from a pack and a pin name.
 * The argument count is checked, the pack is resolved by name, and the resulting ItemStack is
 * added to the player's inventory. Only players may use it.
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
import org.bukkit.inventory.ItemStack;

public class WandCommand extends Command<MythicBukkit> {

	public WandCommand(Command<MythicBukkit> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {

		// The count check comes before the Player cast and the array reads, so short input gets
		// the syntax message instead.
		if (args.length < 2) {
			CommandHelper.sendError(sender, "Command Syntax: /mm pins wand <pack> <pin>");
			return true;
		}

		Player player = (Player) sender;

		final String packName = args[0];
		final String nodeName = args[1];

		Optional<Pack> maybePack = getPlugin().getPackManager().getPack(packName);
		if (maybePack.isEmpty()) {
			CommandHelper.sendError(sender, "Pack <white>" + packName + " <gray>not found.");
			return true;
		}

		Pack pack = maybePack.get();
		// The pin name is passed on as typed, since this command does not check that such a pin
		// exists, and tab completion covers only the pack argument.
		ItemStack item = getPlugin().getPinManager().createWand(pack, nodeName);
		player.getInventory().addItem(item);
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
		return "wand";
	}

	@Override
	public String[] getAliases() {
		return new String[] { "w" };
	}

}
