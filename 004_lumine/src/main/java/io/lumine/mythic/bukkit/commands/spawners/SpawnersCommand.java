/*
 * Defines the spawners command group beneath a parent command and registers its one subcommand for
 * adding spawn conditions. When the group is run with no subcommand, it replies with a one-line
 * usage hint for that subcommand.
 */
package io.lumine.mythic.bukkit.commands.spawners;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * The /mm spawners group: managing Mythic spawners.
 */
public class SpawnersCommand extends Command<MythicBukkit> {

    /**
     * The parent is passed to super first, before any subcommand is attached to this group.
     */
    public SpawnersCommand(Command<MythicBukkit> parent) {
        super(parent);

        addSubCommands(
                new AddConditionSpawnCommand(this)
        );
    }

    /**
     * With no subcommand named, prints the list of subcommands.
     */
    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The usage text is colour-coded with ampersand codes that CommandHelper renders.
        CommandHelper.sendCommandMessage(sender, new String[] {
                "&e/mm &fspawners addspawncondition &6<刷怪笼> &6<条件> &7► &7&o为刷怪笼添加刷怪条件"
        });
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // This command never suggests completions; it returns an empty list rather than null.
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.spawners";
    }

    @Override
    public boolean isConsoleFriendly() {
        // Console senders may run this group, because onCommand only sends text.
        return true;
    }

    @Override
    public String getName() {
        return "spawners";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"spawner", "sp"};
    }
}
