/*
 * Replies with one info card giving the plugin version and build, and how many mob types, items
 * and skills are loaded right now. Nothing is kept between runs: each run reads the managers'
 * current collections, so the counts follow any reload.
 */
package io.lumine.mythic.bukkit.commands;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * Shows the plugin's version and how much is loaded.
 */
public class InfoCommand extends Command<MythicBukkit> {

    public InfoCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        MythicBukkit plugin = getPlugin();
        // The title gains " Premium" only when MythicBukkit.isVolatile() is true. Each detail
        // value is the size of the matching collection turned into text, so 12 loaded skills show
        // as "12".
        CommandHelper.sendInfoCard(sender, "MythicMobs" + (MythicBukkit.isVolatile() ? " Premium" : ""),
                CommandHelper.detail("版本", plugin.getVersion() + " (build " + plugin.getBuildNumber() + ")"),
                CommandHelper.detail("生物", String.valueOf(plugin.getMobManager().getMobTypes().size())),
                CommandHelper.detail("物品", String.valueOf(plugin.getItemManager().getItems().size())),
                CommandHelper.detail("技能", String.valueOf(plugin.getSkillManager().getSkillNames().size())));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.info";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "info";
    }
}
