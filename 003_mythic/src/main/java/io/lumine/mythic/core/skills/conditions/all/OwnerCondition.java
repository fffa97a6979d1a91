/*
 * Decides whether the compared entity owns the checked entity. A dropped item is judged by the
 * owner UUID it records. An active mob instance is judged by its optional owner UUID. Any other
 * entity, or a mob with no owner set, returns false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Item;

@MythicCondition(
        author = "Torvald",
        name = "owner",
        aliases = {"isOwner"},
        description = "Checks if the target entity is the owner of the caster"
)
public class OwnerCondition extends SkillCondition implements IEntityComparisonCondition {

    // Takes no options, so mlc is not read and the condition behaves the same for every line.
    public OwnerCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entity, AbstractEntity target) {
        // dropped items track their owner directly
        if (entity.getBukkitEntity() instanceof Item) {
            Item item = (Item) entity.getBukkitEntity();
            return target.getUniqueId().equals(item.getOwner());
        }

        // The isActiveMob guard ensures getMythicMobInstance is only called for entities the mob
        // manager tracks, so am is expected to be present below.
        if (MythicBukkit.inst().getMobManager().isActiveMob(entity)) {
            ActiveMob am = MythicBukkit.inst().getMobManager().getMythicMobInstance(entity);
            // An owned mob compares its owner UUID with the target's UUID. An unowned mob falls
            // through to false.
            if (am.getOwnerUUID().isPresent()) {
                return am.getOwnerUUID().get().equals(target.getUniqueId());
            }
        }

        return false;
    }

}
