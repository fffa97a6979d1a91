/*
 * Lists every loaded skill name in one message, sorted and preceded by the count. It takes no
 * arguments and registers no subcommands.
 */
package io.lumine.mythic.bukkit.commands.skills;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * The /mm skills group. It has no subcommands of its own; by itself it lists the loaded skills.
 */
public class SkillsCommand extends Command<MythicBukkit> {

    public SkillsCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Names are sorted in natural String order, so uppercase letters come before lowercase
        // ones. With no skills loaded the count is 0 and nothing follows the colon.
        List<String> names = getPlugin().getSkillManager().getSkillNames().stream().sorted().toList();
        // Names are joined with gray comma separators inside the white section.
        CommandHelper.sendInfo(sender, "已加载 <gold>" + names.size() + "</gold> 个技能：<white>" + String.join("<gray>, </gray>", names));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.skills";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "skills";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"skill", "s"};
    }
}
