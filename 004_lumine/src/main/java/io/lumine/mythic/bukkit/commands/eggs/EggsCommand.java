/*
 * Gives spawn eggs of a Mythic mob to a player. The "get" and "give" forms are first rewritten
 * into the plain order of mob, amount and player, and the rest of the method parses only that
 * order. It looks up the mob, reads an optional positive amount that defaults to 1, then picks the
 * named player or else the sending player. Each failed step stops the method and returns true.
 */
package io.lumine.mythic.bukkit.commands.eggs;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Gives Mythic spawn eggs: {@code <mob> [amount] [player]}, {@code get <mob> [amount]} (as the mob
 * editor runs it) or {@code give <player> <mob> [amount]}. Without a player the eggs go to the
 * sender, so the console has to name one.
 */
public class EggsCommand extends Command<MythicBukkit> {

    public EggsCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // "get" needs at least a mob after it and keeps at most two values. So
        // ["get","Skel","3","Bob"] becomes ["Skel","3"] and the eggs go to the sender. A lone
        // "get" falls through and is looked up as a mob name.
        if (args.length > 1 && args[0].equalsIgnoreCase("get")) {
            args = Arrays.copyOfRange(args, 1, Math.min(args.length, 3));
        } else if (args.length > 2 && args[0].equalsIgnoreCase("give")) {
            // "give" needs both a player and a mob, so ["give","Bob","Skel"] becomes
            // ["Skel","1","Bob"]. The amount defaults to the string "1" so that the later parse
            // runs the same way.
            args = new String[] {args[2], args.length > 3 ? args[3] : "1", args[1]};
        }
        if (args.length == 0) {
            CommandHelper.sendError(sender, "用法：/mm eggs <生物> [数量] [玩家]");
            return true;
        }
        Optional<MythicMob> maybeMob = getPlugin().getMobManager().getMythicMob(args[0]);
        if (maybeMob.isEmpty()) {
            CommandHelper.sendError(sender, "找不到生物类型 '" + args[0] + "'。");
            return true;
        }
        MythicMob mob = maybeMob.get();

        int amount = 1;
        if (args.length > 1) {
            Integer parsed = CommandHelper.parsePositiveInt(sender, args[1], "数量");
            if (parsed == null) return true;
            amount = parsed;
        }

        Player target;
        if (args.length > 2) {
            target = Bukkit.getPlayer(args[2]);
            if (target == null) {
                CommandHelper.sendError(sender, "找不到玩家 '" + args[2] + "'。");
                return true;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            CommandHelper.sendError(sender, "控制台必须指定玩家。");
            return true;
        }

        // The mob's egg is cast to BukkitItemStack, given the parsed amount, and unwrapped to a
        // Bukkit ItemStack before it is added to the target's inventory.
        ItemStack egg = ((BukkitItemStack) mob.getEgg()).amount(amount).getItemStack();
        target.getInventory().addItem(egg);
        CommandHelper.sendSuccess(sender, "已给予 " + target.getName() + " <gold>" + amount + "</gold> 个 <gold>" + mob.getInternalName() + "</gold> 刷怪蛋");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Completion follows the plain order only: mob names for the first argument and online
        // player names for the third.
        if (args.length == 1) {
            return CommandHelper.completeMatches(args[0], getPlugin().getMobManager().getMobNames());
        } else if (args.length == 3) {
            return CommandHelper.completeOnlinePlayers(args[2]);
        }
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.eggs";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "eggs";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"egg"};
    }
}
