/*
 * Passes when the target entity's UUID equals the owner UUID stored on the caster's active mob,
 * comparing one entity against another.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(author = "Kestrel", name = "owner", aliases = {"isOwner"}, description = "Checks if the target entity is the owner of the caster")
public class OwnerCondition extends SkillCondition implements IEntityComparisonCondition {

    public OwnerCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entity, AbstractEntity target) {
        // A caster that is not an active mob, or an active mob with no owner set, falls through to
        // false. Only the UUID is compared, so any target carrying the owner's UUID passes.
        if (MythicBukkit.inst().getMobManager().isActiveMob(entity)) {
            ActiveMob activeMob = MythicBukkit.inst().getMobManager().getMythicMobInstance(entity);
            if (activeMob.getOwnerUUID().isPresent()) {
                return activeMob.getOwnerUUID().get().equals(target.getUniqueId());
            }
        }

        return false;
    }
}
