/*
 * Sets one stat's base value for a player to a given number. onCommand resolves the stat by name
 * through the stat manager and parses the amount. It then picks the named online player, or the
 * sender, and writes the value into that player's profile stat registry. Tab completion offers
 * stat names for the first argument and online player names for the third.
 */
package io.lumine.mythic.bukkit.commands.utility;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetBaseStatCommand extends Command<MythicBukkit> {

    public SetBaseStatCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // A stat and an amount are required; the target player is an optional third argument.
        if (args.length < 2) {
            CommandHelper.sendError(sender, "Usage: setbasestat <stat> <amount> [player]");
            return true;
        }

        final Optional<StatType> maybeStat = getPlugin().getStatManager().getStat(args[0]);
        // An unknown stat name ends the command with no message to the sender, and an amount that
        // fails to parse below does the same.
        if (maybeStat.isEmpty()) return true;

        final StatType stat = maybeStat.get();
        final OptionalDouble maybeAmount = Numbers.parseDouble(args[1]);
        if (maybeAmount.isEmpty()) return true;

        final double amount = maybeAmount.getAsDouble();

        Player target;
        if (args.length > 2) {
            // Bukkit.getPlayer gives null when no online player matches the name, which the check
            // below reports.
            target = Bukkit.getPlayer(args[2]);
        } else {
            // Without a third argument the sender is the target and is cast to Player; the command
            // is marked as not console friendly.
            target = (Player) sender;
        }

        if (target == null) {
            CommandHelper.sendError(sender, "Target not found");
            return true;
        }

        final PlayerData profile = getPlugin().getPlayerManager().getProfile(target);
        final StatRegistry stats = profile.getStatRegistry();

        stats.putBaseValue(stat, amount);

        CommandHelper.sendSuccess(sender, "Set base stat");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Narrows the stat manager's stat keys against the text typed so far.
            return CollectionUtils.filterMatches(args[0], getPlugin().getStatManager().getStats().keySet(), 2);
        }
        else if (args.length == 3) {
            // The third argument completes from the names of online players; the amount position
            // gets the empty list below.
            return CollectionUtils.filterMatches(args[2], Bukkit.getOnlinePlayers().stream().map(p -> p.getName()).toList(), 2);
        }
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.utilities.setbasestat";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "setbasestat";
    }

}
