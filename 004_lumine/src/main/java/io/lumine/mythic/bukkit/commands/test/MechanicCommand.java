/*
 * Runs a single skill mechanic typed on the command line, with the sender as caster and sole
 * target. Arguments are joined into an inline skill string of the form "[ - ... ]", resolved by
 * the skill manager, and executed with freshly built metadata; an optional leading flag argument
 * can hide the success message.
 */
package io.lumine.mythic.bukkit.commands.test;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.adapters.VirtualEntity;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MechanicCommand extends Command<MythicBukkit> {

    public MechanicCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        boolean optSilent = false;
        boolean optDelayed = false;
        // A first argument starting with "-" is read as flags only when more words follow it, so
        // "-s" on its own is treated as the mechanic; a flag containing "s" suppresses the success
        // message, and the flag argument is dropped before joining.
        if (args != null && args.length > 1 && args[0].startsWith("-")) {
            if (args[0].contains("s")) optSilent = true;
            if (args[0].contains("d")) optDelayed = true;
            args = Arrays.copyOfRange(args, 1, args.length);
        }

        // Example: args "message{m=hi}" give the line "[ - message{m=hi} ]", which getSkill parses
        // as an inline skill.
        String line = "[ - " + StringUtils.join(args, " ") + " ]";
        AbstractEntity entity;
        if (sender instanceof Player) {
            entity = BukkitAdapter.adapt((Player) sender);
        } else {
            entity = new VirtualEntity();
        }
        SkillCaster caster = getPlugin().getSkillManager().getCaster(entity);
        Skill skill = getPlugin().getSkillManager().getSkill(line).orElse(null);
        // Metadata uses the API trigger, the entity as both trigger and only target at its current
        // location, and power 1.0.
        SkillMetadataImpl meta = new SkillMetadataImpl(SkillTriggers.API, caster, entity, entity.getLocation(), Lists.newArrayList(entity), null, 1.0F);
        if (skill == null) {
            CommandHelper.sendError(sender, "Invalid line supplied");
            return true;
        }
        skill.execute(meta);
        if (!optSilent) CommandHelper.sendSuccess(sender, "<gold>Running Mechanic<gray>: <white>" + line);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.test.mechanic";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "mechanic";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"m"};
    }
}
