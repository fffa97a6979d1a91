/*
 * Player-only subcommand, named browse with alias b, that ignores its arguments and opens the mob
 * browse menu from the plugin's menu manager for the sending player; it offers no tab completions.
 */
package io.lumine.mythic.bukkit.commands.mobs;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BrowseCommand extends Command<MythicBukkit> {

    public BrowseCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The sender is cast to Player without a check, so this relies on the command not running
        // from the console, which isConsoleFriendly returning false signals.
        this.getPlugin().getMenuManager().getMobBrowseMenu().open((Player) sender);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.EMPTY_LIST;
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.mobs.browse";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }


    @Override
    public String getName() {
        return "browse";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"b"};
    }


}
