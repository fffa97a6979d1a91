/*
 * Looks up a live mob by its UUID and fires a named signal on it, passing the sending player as
 * the trigger, or null for the console. Arguments past the second are ignored, and each failed
 * step replies with an error and still returns true.
 */
package io.lumine.mythic.bukkit.commands;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sends a signal to an active mob: {@code <mob uuid> <signal>}. A player sender is the signal's
 * trigger.
 */
public class SignalCommand extends Command<MythicBukkit> {

    public SignalCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Both the UUID and the signal name are required; with fewer than two arguments only the
        // usage line is printed.
        if (args.length < 2) {
            CommandHelper.sendError(sender, "用法：/mm signal <生物 UUID> <信号>");
            return true;
        }
        UUID uuid;
        try {
            // UUID.fromString throws IllegalArgumentException for text that is not in UUID form,
            // and that is turned into an error reply here.
            uuid = UUID.fromString(args[0]);
        } catch (IllegalArgumentException ex) {
            CommandHelper.sendError(sender, "无效的 UUID：" + args[0]);
            return true;
        }
        Optional<ActiveMob> maybeMob = getPlugin().getMobManager().getActiveMob(uuid);
        if (maybeMob.isEmpty()) {
            CommandHelper.sendError(sender, "找不到该生物。");
            return true;
        }
        // Only a Player sender is adapted into an AbstractEntity; the console and any other sender
        // pass null as the trigger.
        AbstractEntity trigger = sender instanceof Player player ? BukkitAdapter.adapt(player) : null;
        maybeMob.get().signalMob(trigger, args[1]);
        CommandHelper.sendSuccess(sender, "已发送信号 <gold>" + args[1] + "</gold>");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.signal";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "signal";
    }
}
