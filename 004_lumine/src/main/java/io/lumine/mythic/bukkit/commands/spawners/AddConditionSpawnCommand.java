/*
 * Adds a spawn condition to one or more Mythic spawners chosen by the first argument, which can be
 * a "g:" group prefix, a lone "*", a pattern holding "*" or "?", or an exact spawner name. Every
 * later argument is joined into the condition text, which goes to each chosen spawner's
 * addTargetCondition, and the first false result ends the command with an error. Tab completion
 * offers spawner internal names first and then the skill manager's condition names.
 */
package io.lumine.mythic.bukkit.commands.spawners;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public class AddConditionSpawnCommand extends Command<MythicBukkit> {

    public AddConditionSpawnCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            CommandHelper.sendError(sender, "Invalid Syntax: <aqua>/mm spawners addspawncondition [spawner] [condition]");
            return true;
        }
        // Everything after the spawner selector is the condition, and each argument is appended
        // followed by a space, so args "zone1 night true" give the condition "night true " with a
        // trailing space.
        String name = args[0];
        String condition = "";
        for (int i = 1; i < args.length; i++) {
            condition = condition.concat(args[i]) + " ";
        }
        // Selector checks run in this order: the "g:" group prefix, then a lone "*" for every
        // spawner, then any other name holding a wildcard, and only then an exact name lookup.
        if (name.startsWith("g:")) {
            String group = name.substring(2);
            ArrayList<MythicSpawner> msl = getPlugin().getSpawnerManager().getSpawnersByGroup(group);
            // The loop returns at the first spawner that rejects the condition, so spawners after
            // it are not visited and no success message is sent; an empty group still reports
            // success.
            for (MythicSpawner ms : msl) {
                if (!ms.addTargetCondition(condition)) {
                    CommandHelper.sendError(sender, "The condition you entered was invalid!");
                    return true;   
                }
            }
            CommandHelper.sendSuccess(sender, "Added spawn condition <aqua>" + condition + "<green> on group <yellow>" + group);
        } else if (name.equals("*")) {
            for (MythicSpawner ms : getPlugin().getSpawnerManager().getSpawners()) {
                if (!ms.addTargetCondition(condition)) {
                    CommandHelper.sendError(sender, "The condition you entered was invalid!");
                    return true;   
                }
            }
            CommandHelper.sendSuccess(sender, "Spawn condition <aqua>" + condition + "<green> added to all spawners!");
        } else if (name.contains("*") || name.contains("?")) {
            for (MythicSpawner ms : getPlugin().getSpawnerManager().getSpawners()) {
                // Wildcards are turned into a regular expression
                if (ms.getName().matches(name.replace("?", ".?").replace("*", ".*?"))) {
                    if (!ms.addTargetCondition(condition)) {
                        CommandHelper.sendError(sender, "The condition you entered was invalid!");
                        return true;   
                    }
                }
            }
            CommandHelper.sendSuccess(sender, "Spawn condition <aqua>" + condition + "<green> added to spawners matching pattern <yellow>" + name + "!");
        } else {
            // Plain names go through getSpawnerByName, where a null result means no such spawner
            // exists.
            MythicSpawner ms = getPlugin().getSpawnerManager().getSpawnerByName(name);
            if (ms == null) {
                CommandHelper.sendError(sender, "You must enter a valid Mythic Spawner ID. That one was not found!");
                return true;
            }
            if (!ms.addTargetCondition(condition)) {
                CommandHelper.sendError(sender, "The condition you entered was invalid!");
            } else {
                CommandHelper.sendSuccess(sender, "Added spawn condition <aqua>" + condition);
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // The first argument completes against spawner internal names, the second against the keys
        // of the skill manager's condition map, and later arguments get no suggestions.
        if (args.length == 1) return CollectionUtils.filterMatches(args[0],
                getPlugin().getSpawnerManager().getSpawners().stream().map(s -> s.getInternalName()).toList()
                , 2);
        if (args.length == 2) return CollectionUtils.filterMatches(args[1], getPlugin().getSkillManager().getConditions().keySet(), 2);
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.spawners.addcondition";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "addspawncondition";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"asc"};
    }
}
