/*
 * Implements the gettargetnbt command (alias getnbt). It finds the living entity the player is
 * looking at, reads its NBT through the plugin's volatile code entity handler, and sends the
 * compound tag's string form back as a success message. A missing target ends with an error
 * instead.
 */
package io.lumine.mythic.bukkit.commands.utility;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.utils.MythicUtil;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class GetTargetNBTCommand extends Command<MythicBukkit>
{

    public GetTargetNBTCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {

        // As in the info command, the sender must be a player, consistent with isConsoleFriendly
        // returning false.
        final Player p = (Player) sender;
        final LivingEntity l = MythicUtil.getTargetedEntity(p);
        if (l == null) {
            CommandHelper.sendError(sender, "你必须指定一个有效实体！");
            return true;
        }
        // The whole tag is sent as one message, with no truncation or pretty-printing.
        final CompoundTag tag = MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().getNBTData(BukkitAdapter.adapt(l));
        CommandHelper.sendSuccess(sender, "目标 NBT：" + tag.toString());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode()
    {
        return "mythicmobs.command.utilities.getentitynbt";
    }

    @Override
    public boolean isConsoleFriendly()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return "gettargetnbt";
    }

    @Override
    public String[] getAliases()
    {
        return new String[] { "getnbt" };
    }

}
