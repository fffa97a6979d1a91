/*
 * Parent node for mob commands, reachable as "mobs", "mob" or "m". The constructor registers
 * browse, edit and spawn, and the node's own handler prints their usage.
 */
package io.lumine.mythic.bukkit.commands.mobs;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * The /mm mobs group: browsing, editing and spawning Mythic mobs.
 */
public class MobsCommand extends Command<MythicBukkit> {

    public MobsCommand(Command<MythicBukkit> parent) {
        super(parent);

        // BrowseCommand and EditCommand resolve to classes in this mobs package. SpawnCommand is
        // the same class that can also be built from the plugin for use at the top level.
        addSubCommands(
                new BrowseCommand(this),
                new EditCommand(this),
                new SpawnCommand(this)
        );
    }

    /**
     * With no subcommand named, prints the list of subcommands.
     */
    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The spawn line shows the level after a colon and the location as world,x,y,z, which
        // matches the forms SpawnCommand parses.
        CommandHelper.sendCommandMessage(sender, new String[] {
                "&e/mm &fmobs browse &7► &7&o浏览生物",
                "&e/mm &fmobs edit &6<生物> &7► &7&o编辑生物",
                "&e/mm &fmobs spawn &6<生物>[:等级] &6[数量] &6[世界,x,y,z] &7► &7&o生成生物"
        });
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.mobs";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "mobs";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"mob", "m"};
    }
}
