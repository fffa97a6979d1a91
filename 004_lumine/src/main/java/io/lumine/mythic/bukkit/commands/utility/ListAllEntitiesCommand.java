/*
 * Lists the entities in the sender's world as clickable chat lines, nearest first, optionally
 * limited to a radius. onCommand parses an optional radius, keeps the world's entities inside it,
 * and sorts them by squared distance to the sender. It then sends a header with the count and one
 * line per entity. Each line shows the entity type, or the active mob's internal name, with the
 * distance and buttons that run teleport, info, remove and teleport-here commands. The other
 * overrides supply the command name, aliases and permission node.
 */
package io.lumine.mythic.bukkit.commands.utility;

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
        // Only a player has a location and world to measure from, so any other sender is turned
        // away before the player cast below.
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be used by a player.");
            return true;
        }
        Player player = (Player) sender;
        // The default radius is the largest double, and Math.pow of it overflows to infinity, so
        // with no argument every entity passes the distance check.
        double radius = sender instanceof Player ? Double.MAX_VALUE : -1;
        if (args.length > 0) {
            try {
                // Non-numeric text makes Double.valueOf throw, and that is reported below; a zero
                // or negative radius turns the filter off, because the check after it needs radius
                // > 0.
                radius = (sender instanceof Player) ? Double.valueOf(args[0]) : -1;
            } catch (NumberFormatException e) {
                sender.sendMessage("Invalid radius: " + args[0]);
                return true;
            }
        }
        List<Entity> found = new ArrayList<>();
        for (Entity entity : player.getWorld().getEntities()) {
            if (radius > 0) {
                // Squares are compared so no square root is taken: radius 10 gives a limit of 100,
                // so an entity offset by (6, 0, 8) has squared distance 100 and is kept.
                final double distanceSq = entity.getLocation().distanceSquared(player.getLocation());
                if (distanceSq > Math.pow(radius, 2)) {
                    continue;
                }
            }
            found.add(entity);
        }

        // Sorts by ascending squared distance, so the nearest entity comes first; the sender is
        // among the world's entities and sorts first, at 0.
        Collections.sort(found, (e1, e2) -> {
            double d1 = e1.getLocation().distanceSquared(((Player) sender).getLocation());
            double d2 = e2.getLocation().distanceSquared(((Player) sender).getLocation());
            return Double.compare(d1, d2);
        });
        final int size = found.size();
        CommandHelper.sendSuccess(sender, "Entities Found &7(" + size + " total &7)");
        for (Entity entity : found) {
            // The coordinates are rounded to two places when the list is built, so the TP button
            // goes to where the entity stood then, not where it is when clicked.
            String x = String.valueOf(Numbers.round(entity.getLocation().getX(), 2));
            String y = String.valueOf(Numbers.round(entity.getLocation().getY(), 2));
            String z = String.valueOf(Numbers.round(entity.getLocation().getZ(), 2));
            double d = Numbers.round(entity.getLocation().distance(((Player) sender).getLocation()), 2);
            String name = entity.getType().toString();
            // When the mob manager tracks this UUID as an active mob, the mob type's internal name
            // replaces the Bukkit entity type.
            if (MythicBukkit.inst().getMobManager().getActiveMob(entity.getUniqueId()).isPresent()) {
                name = MythicBukkit.inst().getMobManager().getActiveMob(entity.getUniqueId()).get().getType().getInternalName();
            }
            TextComponent baseMessage = new TextComponent(ColorString.get("&6+-- &f" + name + " &7- &f" + d + " away "));
            TextComponent tpMessage = new TextComponent(ColorString.get("&7[&aTP&7]"));
            TextComponent infoMessage = new TextComponent(ColorString.get("&7[&bInfo&7]"));
            TextComponent deleteMessage = new TextComponent(ColorString.get("&7[&cD&7]"));
            TextComponent tpHereMessage = new TextComponent(ColorString.get("&7[&dTPHERE&7]"));
            // Each button gets its own RUN_COMMAND click event, so clicking makes the viewer's
            // client run that command as the viewing player.
            tpMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/minecraft:tp " + x + " " + y + " " + z));
            infoMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mythicmobs:mythicmobs u activeinfo " + entity.getUniqueId()));
            deleteMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mythicmobs:mythicmobs u activeremove " + entity.getUniqueId()));
            // Runs as the entity selected by its UUID and teleports it to the sender by player
            // name.
            tpHereMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/execute as " + entity.getUniqueId() + " run tp " + ((Player) sender).getName()));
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
        if (args.length == 1) {
            // Only the first argument is completed, against the mob manager's mob names; any other
            // position returns null.
            return StringUtil.copyPartialMatches(args[0], getPlugin().getMobManager().getMobNames(), new ArrayList<>());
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
        return new String[]{"listall", "la"};
    }

}
