/*
 * Parent node for item commands, reachable as "items" or "i". The constructor registers the
 * browse, get and edit subcommands, and the node's own handler prints their usage.
 */
package io.lumine.mythic.bukkit.commands.items;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.commands.items.edit.ItemEditCommand;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * The /mm items group: browsing, getting and editing Mythic items.
 */
public class ItemsCommand extends Command<MythicBukkit> {

    public ItemsCommand(Command<MythicBukkit> parent) {
        super(parent);

        // BrowseCommand here is the class in this items package, since no import brings in another
        // class of that name.
        addSubCommands(
                new BrowseCommand(this),
                new GetCommand(this),
                new ItemEditCommand(this)
        );
    }

    /**
     * With no subcommand named, prints the list of subcommands.
     */
    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // One line per registered subcommand, in registration order, using & colour codes. The
        // item name is shown as a required argument for get and edit.
        CommandHelper.sendCommandMessage(sender, new String[] {
                "&e/mm &fitems browse &7► &7&o浏览物品",
                "&e/mm &fitems get &6<物品> &7► &7&o获取物品",
                "&e/mm &fitems edit &6<物品> &7► &7&o编辑物品"
        });
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.items";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "items";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"i"};
    }
}
