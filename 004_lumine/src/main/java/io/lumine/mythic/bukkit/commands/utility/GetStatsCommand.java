/*
 * Shows the stats of a player, chosen by name in the first argument or else the sender. Each stat
 * in the profile's stat registry is listed with its computed value and base value. Its modifiers
 * follow, grouped as additive, additive-multiplier, compound-multiplier and setter sources. The
 * target is resolved first, then the registry is walked once, printing each source by class name
 * and amount.
 */
package io.lumine.mythic.bukkit.commands.utility;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatSource;
import io.lumine.mythic.core.skills.stats.StatType;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GetStatsCommand extends Command<MythicBukkit> {
    public GetStatsCommand(Command<MythicBukkit> parent) {
        super(parent);
    }


    @Override
    public boolean onCommand(CommandSender sender, String[] args) {


        // The sender is cast to Player without a check; the command reports itself as not
        // console-friendly.
        Player p = (Player) sender;

        Player target;
        if (args.length > 0) {
            // Bukkit.getPlayer looks up online players by name and returns null when none matches,
            // which the next check reports as an error.
            target = Bukkit.getPlayer(args[0]);
        } else {
            target = p;
        }

        if (target == null) {
            CommandHelper.sendError(sender, "Target not found");
            // Returns true after the error, ending the command without touching any profile.
            return true;
        }

        PlayerData profile = getPlugin().getPlayerManager().getProfile(target);

        StatRegistry stats = profile.getStatRegistry();

        CommandHelper.sendEditorMessage(sender, "Stats for player " + target.getName() + ":");
        CommandHelper.send(sender, " ");
        for (Map.Entry<StatType, StatRegistry.StatMap> entry : stats.getStatMaps().entrySet()) {
            StatType stat = entry.getKey();
            StatRegistry.StatMap map = entry.getValue();
            double baseValue = map.getBaseValue();
            // The value comes from the registry's own calculation, which can differ from the base
            // once modifiers apply; both are printed side by side.
            double value = stats.get(stat);
            CommandHelper.send(sender, stat.getKey() + " " + value + " (base " + baseValue + ")");

            // Each group header and its entries are sent only when that group holds at least one
            // source.
            if (!map.getAdditives().isEmpty()) {
                CommandHelper.send(sender, "· Additive Modifiers");
                for (Map.Entry<StatSource, Double> sourceEntry : map.getAdditives().entrySet()) {
                    // Sources are labelled by runtime class name, so two sources of the same class
                    // print identical labels and differ only by amount.
                    CommandHelper.send(sender, "⟶ " + sourceEntry.getKey().getClass().getName() + " " + sourceEntry.getValue());
                }
            }
            if (!map.getAdditiveMultipliers().isEmpty()) {
                CommandHelper.send(sender, "· Additive Multiplier Modifiers");
                for (Map.Entry<StatSource, Double> sourceEntry : map.getAdditiveMultipliers().entrySet()) {
                    CommandHelper.send(sender, "⟶ " + sourceEntry.getKey().getClass().getName() + " " + sourceEntry.getValue());
                }
            }
            if (!map.getCompoundMultipliers().isEmpty()) {
                CommandHelper.send(sender, "· Compound Multiplier Modifiers");
                for (Map.Entry<StatSource, Double> sourceEntry : map.getCompoundMultipliers().entrySet()) {
                    CommandHelper.send(sender, "⟶ " + sourceEntry.getKey().getClass().getName() + " " + sourceEntry.getValue());
                }
            }
            if (!map.getSetters().isEmpty()) {
                CommandHelper.send(sender, "· Setter Modifiers");
                for (Map.Entry<StatSource, Double> sourceEntry : map.getSetters().entrySet()) {
                    CommandHelper.send(sender, "⟶ " + sourceEntry.getKey().getClass().getName() + " " + sourceEntry.getValue());
                }
            }
        }
        // The footer closes the listing even when the registry has no stat maps, leaving just the
        // title line and a blank line.
        CommandHelper.sendFooter(sender);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }


    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.utilities.getstats";
    }


    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "getstats";
    }

}
