/*
 * Toggles whether pin markers are shown for the player who runs it, and reports the new state in a
 * success message. Tab completion offers pin names from the pin manager for the first argument.
 */
package io.lumine.mythic.bukkit.commands.pins;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ToggleViewingPinsCommand extends Command<MythicBukkit> {

    public ToggleViewingPinsCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        Player player = (Player) sender;
        // The toggle's boolean result picks the message: true sends the "now visible" text and
        // false sends the "hidden" text.
        if(getPlugin().getPinManager().toggleViewingPins(BukkitAdapter.adapt(player))){
            CommandHelper.sendSuccess(sender, "标记点现已可见");
        }
        else {
            CommandHelper.sendSuccess(sender, "标记点已隐藏");
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Pin names come from the pin manager's key set, which is read afresh on every
            // completion request.
            return CollectionUtils.filterMatches(args[0], getPlugin().getPinManager().getPins().keySet().stream().toList(), 2);
        }
        // Arguments after the first get no suggestions.
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.pins";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "toggleviewing";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"tv"};
    }
}
