/*
 * Handles the mobs subcommand (alias m), which opens a mob menu for the player who runs it.
 * onCommand first checks MythicBukkit.isVolatile(). It then opens the editor for a named mob type,
 * or the browse menu with a fresh MobMenuContext when no name is given. onTabComplete suggests the
 * internal names of mob types that are not hidden, filtered against the first argument.
 */
package io.lumine.mythic.bukkit.commands.menus;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.menus.mobs.MobMenuContext;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MobBrowserMenuCommand extends Command<MythicBukkit> {

    public MobBrowserMenuCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        MythicBukkit plugin = getPlugin();
        // When this check fails, the method sends an error and returns true before any argument is
        // read, so no menu opens.
        if (!MythicBukkit.isVolatile()) {
            CommandHelper.sendError(sender, "This feature requires Mythic Premium");
            return true;
        }

        var player = (Player) sender;
        if (args.length > 0) {
            // Only the first argument is read as the mob type name, and any further arguments are
            // ignored.
            final var maybeMob = getPlugin().getMobManager().getMythicMob(args[0]);
            if (maybeMob.isEmpty()) {
                CommandHelper.sendError(sender, "Mob type '" + args[0] + "' not found.");
                return true;
            }

            getPlugin().getMenuManager().getMobEditorMenu().open(player, maybeMob.get());
        } else {
            getPlugin().getMenuManager().getMobBrowseMenu().open(player, new MobMenuContext());
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Hidden mob types are dropped before matching, so they are not offered as
            // completions, though onCommand still opens them when named directly.
            return CollectionUtils.filterMatches(args[0], getPlugin().getMobManager().getMobTypes().stream().filter(mobType -> !mobType.isHidden()).map(MythicMob::getInternalName).toList(), 2);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.mobs.browse";
    }

    /**
     * Returns false to mark the command as not for console use; onCommand casts the sender to
     * Player without a check.
     */
    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "mobs";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"m"};
    }
}
