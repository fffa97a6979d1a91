/*
 * Switches the plugin clock's reloading-pause flag to its opposite and tells the sender the new
 * state. onCommand reads isReloadingPause and writes the opposite value, so repeated calls
 * alternate between paused and running. The messages call the paused state "off".
 */
package io.lumine.mythic.bukkit.commands.utility;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.List;

import org.bukkit.command.CommandSender;

public class ToggleTimerCommand extends Command<MythicBukkit> {

    public ToggleTimerCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        boolean paused = getPlugin().getClock().isReloadingPause();
        // A paused clock is resumed and reported as "on"; a running clock is paused and reported
        // as "off".
        if (paused) {
            getPlugin().getClock().setReloadingPause(false);
            CommandHelper.sendSuccess(sender, "Toggled timer on");
        } else {
            getPlugin().getClock().setReloadingPause(true);
            CommandHelper.sendSuccess(sender, "Toggled timer off");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // The command takes no arguments, so no completions are offered.
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.utilities.toggletimer";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "toggletimer";
    }

    @Override
    public String[] getAliases() {
        // "tt" is the short alias for toggletimer.
        return new String[]{"tt"};
    }

}
