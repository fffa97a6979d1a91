/*
 * Passes when the checked entity's owner is a player who is online right now. A dropped item is
 * judged by its recorded owner UUID. An active mob instance is judged by its optional owner UUID.
 * An owner counts as online when Bukkit can resolve that UUID to a connected player.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.Bukkit;
import org.bukkit.entity.Item;

@MythicCondition(
        author = "Torvald",
        name = "ownerIsOnline",
        aliases = {},
        description = "Checks if the owner of the target mob is online, if the owner is a player")
public class OwnerIsOnlineCondition extends SkillCondition implements IEntityCondition {


    public OwnerIsOnlineCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity target) {
        // dropped items track their owner directly
        if (target.getBukkitEntity() instanceof Item) {
            Item item = (Item) target.getBukkitEntity();
            // The null owner test short-circuits before Bukkit.getPlayer is called. getPlayer
            // returns null when no online player has that UUID, so an offline owner yields false.
            return item.getOwner() != null && Bukkit.getPlayer(item.getOwner()) != null;
        }


        // This method has no isActiveMob guard, so a null instance stands for an entity the mob
        // manager does not track, and that case returns false.
        ActiveMob am = MythicBukkit.inst().getMobManager().getMythicMobInstance(target);
        if (am == null) {
            return false;
        }

        // A mob without an owner UUID never passes, even though it has no offline owner.
        if (am.getOwnerUUID().isPresent()) {
            return Bukkit.getPlayer(am.getOwnerUUID().get()) != null;
        }

        return false;
    }
}
