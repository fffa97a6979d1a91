/*
 * Opens the main menu for the calling player and registers the mob browser and open subcommands
 * beneath it. Two constructors let the same class sit at the top level, built from the plugin, or
 * under a parent command. Each constructor registers the same two subcommands.
 */
package io.lumine.mythic.bukkit.commands.menus;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the main menu for the calling player; "mobs" and "custom" open the mob browser and the
 * custom menus. Registered as "/mm menu" and, with Premium, on its own as "/mythicmobsmenu".
 */
public class MenuCommand extends Command<MythicBukkit> {

    /**
     * Top-level form, built from the plugin itself rather than from a parent command.
     */
    public MenuCommand(MythicBukkit plugin) {
        super(plugin);
        addSubCommands(
                new MobBrowserMenuCommand(this),
                new OpenCommand(this)
        );
    }

    /**
     * Nested form, attached below a parent command.
     */
    public MenuCommand(Command<MythicBukkit> parent) {
        super(parent);
        addSubCommands(
                new MobBrowserMenuCommand(this),
                new OpenCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The node is marked console friendly, so the player check happens here instead: a console
        // sender gets an error and no menu opens.
        if (!(sender instanceof Player player)) {
            CommandHelper.sendError(sender, "此命令只能由玩家执行。");
            return true;
        }
        getPlugin().getMenuManager().getMainMenu().open(player, player);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.menu";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "menu";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"menus"};
    }
}
