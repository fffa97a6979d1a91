/*
 * Passes only for sheep whose sheared flag is set; every other entity type is false, and the
 * constructor reads no options.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Sheep;

@MythicCondition(
        name = "isSheared",
        aliases = {"sheared"},
        description = "Checks whether the target sheep has been sheared"
)
public class IsShearedCondition extends SkillCondition implements IEntityCondition {

    public IsShearedCondition(String line, MythicLineConfig config) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        // The Sheep type check stops non-sheep entities from reaching the cast and returns false
        // for them instead.
        if (entity.getBukkitEntity() instanceof Sheep) {
            return ((Sheep) entity.getBukkitEntity()).isSheared();
        }

        return false;
    }
}
