/*
 * Reads or changes the debug level held in the plugin configuration. With no argument it reports
 * the current level; with one argument it parses it and stores it, and any further arguments are
 * ignored.
 */
package io.lumine.mythic.bukkit.commands.debug;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Sets the console debug level until the next reload: {@code [level]}, 0 turns debug output off;
 * with no level it shows the current one.
 */
public class DebugCommand extends Command<MythicBukkit> {

    public DebugCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (args.length == 0) {
            CommandHelper.sendInfo(sender, "当前调试等级：<gold>" + getPlugin().getConfiguration().getDebugLevel());
            return true;
        }
        // A null result means the text was not accepted as a non-negative integer. The method then
        // returns without changing the level and without sending a message of its own.
        Integer level = CommandHelper.parseNonNegativeInt(sender, args[0], "调试等级");
        if (level == null) return true;

        getPlugin().getConfiguration().setDebugLevel(level);
        CommandHelper.sendSuccess(sender, "调试等级已设为 <gold>" + level);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Hands the typed text and the levels 0 through 4 to completeMatches. onCommand itself
            // still accepts any non-negative integer, such as 7.
            return CommandHelper.completeMatches(args[0], List.of("0", "1", "2", "3", "4"));
        }
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.debug";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "debug";
    }
}
