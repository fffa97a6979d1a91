/*
 * Parent node for the dialog subcommands, reachable as "dialogs" or "dialog" and allowed from the
 * console. Its constructor registers the list and show subcommands under this node, and its own
 * handler only prints help.
 */
package io.lumine.mythic.bukkit.commands.dialogs;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * The /mm dialogs group: listing the loaded dialogs and showing one to a player.
 */
public class DialogsCommand extends Command<MythicBukkit> {

    public DialogsCommand(Command<MythicBukkit> parent) {
        super(parent);

        // The subcommands are attached here, at construction time, so they belong to this node
        // from the moment it is created.
        addSubCommands(
                new ListDialogsCommand(this),
                new ShowDialogCommand(this)
        );
    }

    /**
     * With no subcommand named, prints the list of subcommands.
     */
    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Each help line uses & colour codes. The show line marks the dialog as required and the
        // player as optional.
        CommandHelper.sendCommandMessage(sender, new String[] {
                "&e/mm &fdialogs list &7► &7&o列出对话框",
                "&e/mm &fdialogs show &6<对话框> &6[玩家] &7► &7&o向玩家显示对话框"
        });
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.dialogs";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "dialogs";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"dialog"};
    }
}
