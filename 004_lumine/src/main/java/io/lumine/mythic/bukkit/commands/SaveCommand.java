/*
 * Writes the plugin's data to disk on demand and then confirms to the sender; it takes no
 * arguments and may be run from the console.
 */
package io.lumine.mythic.bukkit.commands;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Saves all data by hand: the configuration state and the active mobs.
 */
public class SaveCommand extends Command<MythicBukkit> {

    public SaveCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Configuration state is saved first and the cached active mobs second. The success
        // message comes only after both calls return, so it is never sent if either one throws.
        getPlugin().getConfiguration().save();
        getPlugin().getMobManager().saveCachedActiveMobs();
        CommandHelper.sendSuccess(sender, "所有数据已保存。");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.save";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "save";
    }
}
