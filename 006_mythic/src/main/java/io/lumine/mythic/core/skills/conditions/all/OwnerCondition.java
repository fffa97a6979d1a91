/*
 * Checks whether the target is the recorded owner of an entity that is an active mob. The first
 * entity is looked up in the mob manager, and only when it is an active mob with an owner UUID is
 * that UUID compared with the target's UUID.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(author = "Vellmor", name = "owner", aliases = {}, description = "Checks if the target entity is the owner of the caster")
public class OwnerCondition extends SkillCondition implements IEntityComparisonCondition {

    public OwnerCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entity, AbstractEntity target) {
        if (MythicBukkit.inst().getMobManager().isActiveMob(entity)) {
            ActiveMob am = MythicBukkit.inst().getMobManager().getMythicMobInstance(entity);
            // An active mob with no owner, or an entity that is not an active mob, makes the check
            // return false.
            if (am.getOwnerUUID().isPresent()) {
                return am.getOwnerUUID().get().equals(target.getUniqueId());
            }
        }
        return false;
    }
}
