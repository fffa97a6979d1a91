/*
 * Lists every entity in the running player's world, optionally within a radius given as the first
 * argument, sorted nearest first. Each entity gets one chat line with its name and distance plus
 * clickable buttons that run teleport, info, remove and teleport-here commands on it. Entities
 * that are active Mythic mobs show their mob type's internal name instead of the entity type.
 */
package io.lumine.mythic.bukkit.commands.utility;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.chat.ColorString;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class ListAllEntitiesCommand extends Command<MythicBukkit> {
	public ListAllEntitiesCommand(Command<MythicBukkit> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		// Distances are measured from the sender's location, so only players can run it.
		if (!(sender instanceof Player)) {
			sender.sendMessage(ColorString.get("&cThis command must be run by a player."));
			return true;
		}
		Player player = (Player) sender;
		// With no argument the radius is Double.MAX_VALUE; squaring it overflows to Infinity, so
		// no entity fails the distance check below.
		double radius = sender instanceof Player ? Double.MAX_VALUE : -1;

		if (args.length > 0) {
			// A non-numeric argument makes Double.valueOf throw NumberFormatException.
			radius = sender instanceof Player ? Double.valueOf(args[0]) : -1;
		}

		List<Entity> found = new ArrayList<Entity>();
		for (Entity entity : player.getWorld().getEntities()) {
			// A radius of zero or below turns the filter off and keeps every entity.
			if (radius > 0) {
				// Squared distances avoid a square root: radius 10 gives a limit of 100, so an
				// entity at squared distance 121 is skipped.
				double distanceSq = entity.getLocation().distanceSquared(player.getLocation());
				if (distanceSq > Math.pow(radius, 2))
					continue;
			}
			found.add(entity);
		}

		// Sorts ascending by squared distance, so the player itself, at distance 0, comes first.
		Collections.sort(found, (e1, e2) -> {
			double d1 = e1.getLocation().distanceSquared(((Player) sender).getLocation());
			double d2 = e2.getLocation().distanceSquared(((Player) sender).getLocation());
			return Double.compare(d1, d2);
		});

		int size = found.size();
		CommandHelper.sendSuccess(sender, "Entities Found &7(" + size + " total &7)");
		for (Entity entity : found) {
			String x = String.valueOf(Numbers.round(entity.getLocation().getX(), 2));
			String y = String.valueOf(Numbers.round(entity.getLocation().getY(), 2));
			String z = String.valueOf(Numbers.round(entity.getLocation().getZ(), 2));
			// The real distance, rounded to two places: an entity offset by (3, 0, 4) shows as 5.0
			// away.
			double d = Numbers.round(entity.getLocation().distance(((Player) sender).getLocation()), 2);

			String name = entity.getType().toString();
			// The active-mob lookup by UUID runs twice, once to test and once to read the type.
			if (MythicBukkit.inst().getMobManager().getActiveMob(entity.getUniqueId()).isPresent()) {
				name = MythicBukkit.inst().getMobManager().getActiveMob(entity.getUniqueId()).get().getType()
						.getInternalName();
			}

			TextComponent baseMessage = new TextComponent(ColorString.get("&6+-- &f" + name + " &7- &f" + d + " away "));
			TextComponent tpMessage = new TextComponent(ColorString.get("&7[&aTP&7]"));
			TextComponent infoMessage = new TextComponent(ColorString.get("&7[&bInfo&7]"));
			TextComponent deleteMessage = new TextComponent(ColorString.get("&7[&cD&7]"));
			TextComponent tpHereMessage = new TextComponent(ColorString.get("&7[&dTPHERE&7]"));

			// Coordinates are pre-rounded to two places so the teleport command text stays short.
			tpMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/minecraft:tp " + x + " " + y + " " + z));
			infoMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
					"/mythicmobs:mythicmobs u" + " activeinfo " + String.valueOf(entity.getUniqueId())));
			deleteMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
					"/mythicmobs:mythicmobs u" + " activeremove " + String.valueOf(entity.getUniqueId())));
			// Runs tp as the listed entity, moving it to the player by name.
			tpHereMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/execute as "
					+ String.valueOf(entity.getUniqueId()) + " run tp " + ((Player) sender).getName()));

			// Buttons follow the base text in the order TP, Info, D, TPHERE, separated by single
			// spaces.
			baseMessage.addExtra(tpMessage);
			baseMessage.addExtra(" ");
			baseMessage.addExtra(infoMessage);
			baseMessage.addExtra(" ");
			baseMessage.addExtra(deleteMessage);
			baseMessage.addExtra(" ");
			baseMessage.addExtra(tpHereMessage);

			sender.sendMessage(baseMessage);
		}

		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		// Only the first argument is completed, against the internal names of mob types that are
		// not hidden.
		if (args.length == 1) {
			return StringUtil.copyPartialMatches(args[0],
					getPlugin().getMobManager().getMobTypes().stream().filter(mobType -> !mobType.isHidden())
							.map(MythicMob::getInternalName).toList(),
					new ArrayList<>());
		}
		return null;
	}

	@Override
	public String getPermissionNode() {
		return "mythicmobs.command.mobs.listactive";
	}

	@Override
	public boolean isConsoleFriendly() {
		return true;
	}

	@Override
	public String getName() {
		return "listallentities";
	}

	@Override
	public String[] getAliases() {
		return new String[] { "listall", "la" };
	}
}
