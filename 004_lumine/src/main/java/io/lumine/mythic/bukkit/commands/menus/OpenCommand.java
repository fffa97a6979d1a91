/*
 * Handles the custom subcommand (aliases open and o), which opens a named custom menu for a
 * player. onCommand requires premium status or an RPG compatibility entry, then looks up the menu
 * by the first argument. The target is the player named by the second argument, or else the sender
 * if it is a player. onTabComplete offers menu names for the first argument and online player
 * names for the second.
 */
package io.lumine.mythic.bukkit.commands.menus;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class OpenCommand extends Command<MythicBukkit> {

    public OpenCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Either condition is enough: premium alone passes, and without premium an RPG
        // compatibility entry also passes.
        if (!MythicBukkit.isVolatile()
                && getPlugin().getCompatibility().getRpg().isEmpty()) {
            CommandHelper.sendError(sender, "Custom Menus require Mythic Premium or MythicRPG");
            return true;
        }

        // A missing menu name gets the same message as an unknown one.
        if (args.length == 0) {
            CommandHelper.sendError(sender, "Custom menu not found.");
            return true;
        }

        final var maybeMenu = getPlugin().getMenuManager().getMenu(args[0]);
        if (maybeMenu.isEmpty()) {
            CommandHelper.sendError(sender, "Custom menu not found.");
            return true;
        }

        final var menu = maybeMenu.get();
        Player player;
        if (args.length > 1) {
            // Bukkit.getPlayer returns null when no online player matches the name, and that null
            // ends the command below.
            player = Bukkit.getPlayer(args[1]);
        } else {
            // the console has to name a target player
            player = sender instanceof Player ? (Player) sender : null;
        }

        // A null target, from an unmatched name or from a console sender with no second argument,
        // returns true with no menu and no message.
        if (player == null) return true;

        menu.openMenu(player);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], getPlugin().getMenuManager().getAvailableMenuNames(), 2);
        } else if (args.length == 2) {
            return CollectionUtils.filterMatches(args[1], Bukkit.getOnlinePlayers().stream().map(player -> player.getName()).toList(), 2);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public String getPermissionNode() {
        return "";
    }

    /**
     * Returns true because the target can come from the second argument, which lets the console
     * open a menu for a named player.
     */
    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "custom";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"open", "o"};
    }
}
