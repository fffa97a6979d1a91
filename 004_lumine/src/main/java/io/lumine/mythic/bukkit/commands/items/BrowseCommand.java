/*
 * Handles the "browse" subcommand under a parent command by opening the plugin's item browse menu
 * for the sending player. It offers no tab completions and is guarded by its own permission node.
 */
package io.lumine.mythic.bukkit.commands.items;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.menus.items.ItemMenuContext;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the item browse menu for the sending player.
 */
public class BrowseCommand extends Command<MythicBukkit> {

    public BrowseCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The cast holds only for player senders; isConsoleFriendly returns false for this
        // command.
        Player player = (Player) sender;

        // Each call passes a newly built context, so opens share no menu context.
        this.getPlugin().getMenuManager().getItemBrowseMenu().open(player, new ItemMenuContext());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // The command takes no arguments, so nothing is suggested.
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.items.browse";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "browse";
    }

}
