/*
 * Gives the sending player one freshly generated stack of a Mythic item, looked up by name. The
 * command is not marked console friendly, and the handler casts the sender to Player before it
 * reads any argument.
 */
package io.lumine.mythic.bukkit.commands.items;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.items.MythicItem;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Gives the sending player one of the named item, as the item editor menu runs it.
 */
public class GetCommand extends Command<MythicBukkit> {

    public GetCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        Player player = (Player) sender;
        // With no item name the method returns quietly and prints no usage message.
        if (args.length == 0) return true;

        Optional<MythicItem> maybeItem = getPlugin().getItemManager().getItem(args[0]);
        if (maybeItem.isEmpty()) {
            CommandHelper.sendError(sender, "无效的物品名称");
            return true;
        }
        // generateItemStack(1) builds a new stack of one from the item definition. BukkitAdapter
        // then turns it into a Bukkit ItemStack for the player's inventory.
        player.getInventory().addItem(BukkitAdapter.adapt(maybeItem.get().generateItemStack(1)));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.items.get";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "get";
    }

}
