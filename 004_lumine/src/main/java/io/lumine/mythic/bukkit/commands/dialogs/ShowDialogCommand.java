/*
 * Opens a named dialog for a player by building a one-line inline skill that runs the showDialog
 * mechanic, then executing it with that player as caster and target. Checks run in a fixed order:
 * argument count, the isVolatile flag, dialog existence, then target resolution. Each failure
 * sends an error and returns true. Tab completion offers dialog names for the first argument and
 * online player names for the second.
 */
package io.lumine.mythic.bukkit.commands.dialogs;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class ShowDialogCommand extends Command<MythicBukkit> {

    public ShowDialogCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (args.length < 1) {
            CommandHelper.sendError(sender, "Usage: /mm dialogs show <dialog> [player]");
            return true;
        }

        if (!MythicBukkit.isVolatile()) {
            CommandHelper.sendError(sender, "Dialogs require Mythic Premium.");
            return true;
        }

        String dialogName = args[0];

        if (getPlugin().getDialogManager().getDialog(dialogName).isEmpty()) {
            CommandHelper.sendError(sender, "Dialog '" + dialogName + "' not found.");
            return true;
        }

        Player target;
        // An explicit second argument wins over the sender. Without it, only a player sender can
        // be the target, so the console must name one.
        if (args.length >= 2) {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                CommandHelper.sendError(sender, "Player '" + args[1] + "' not found.");
                return true;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            CommandHelper.sendError(sender, "Specify a player: /mm dialogs show <dialog> <player>");
            return true;
        }

        // Construct a minimal Skill via direct script line
        String line = "[ - showDialog{dialog=" + dialogName + "} ]";
        // The same adapted entity serves as caster source, trigger, origin and sole target, so the
        // mechanic acts on the player themselves.
        AbstractEntity entity = BukkitAdapter.adapt(target);
        SkillCaster caster = getPlugin().getSkillManager().getCaster(entity);
        // The inline line is resolved as a skill; for dialog "shop" it reads "[ -
        // showDialog{dialog=shop} ]". An empty result means it could not be built.
        Skill skill = getPlugin().getSkillManager().getSkill(line).orElse(null);
        if (skill == null) {
            CommandHelper.sendError(sender, "Failed to build showDialog mechanic.");
            return true;
        }
        SkillMetadataImpl meta = new SkillMetadataImpl(
                SkillTriggers.API,
                caster,
                entity,
                entity.getLocation(),
                Lists.newArrayList(entity),
                null,
                1.0F);
        skill.execute(meta);

        // Success is reported once execute returns; whether the dialog actually displayed is not
        // checked here.
        CommandHelper.sendSuccess(sender, "Showing dialog '<gold>" + dialogName + "</gold>' to " + target.getName());
        return true;
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.dialogs.show";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0],
                    getPlugin().getDialogManager().getDialogNames(),
                    new ArrayList<>());
        } else if (args.length == 2) {
            ArrayList<String> names = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                names.add(p.getName());
            }
            return StringUtil.copyPartialMatches(args[1], names, new ArrayList<>());
        }
        // Beyond the second argument no suggestions are returned.
        return null;
    }

    @Override
    public String getName() {
        return "show";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"s", "open"};
    }
}
