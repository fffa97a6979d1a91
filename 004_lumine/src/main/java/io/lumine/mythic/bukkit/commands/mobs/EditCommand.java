/*
 * Player-only subcommand, edit with alias e, that looks up a mob type by its first argument and
 * opens the mob editor menu on that mob for the sender. A missing argument or unknown name ends
 * with a message instead of a menu, and tab completion suggests mob names.
 */
package io.lumine.mythic.bukkit.commands.mobs;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class EditCommand extends Command<MythicBukkit> {

    public EditCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (args.length < 1) {
            sender.sendMessage("用法: /mm m edit <mob>");
            return true;
        }

        var maybeMob = this.getPlugin().getMobManager().getMythicMob(args[0]);
        // The lookup yields an optional value; an unknown name stops here, so get() below only
        // runs when a mob was found.
        if (maybeMob.isEmpty()) {
            CommandHelper.sendError(sender, "生物类型 '" + args[0] + "' 未找到。");
            return true;
        }

        this.getPlugin().getMenuManager().getMobEditorMenu().open((Player) sender, maybeMob.get());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Keeps the mob names starting with the typed text, ignoring case, so "ske" keeps
            // "Skeleton".
            return StringUtil.copyPartialMatches(args[0], this.getPlugin().getMobManager().getMobNames(), new ArrayList<>());
        }

        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.mobs.browse";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "edit";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"e"};
    }


}
