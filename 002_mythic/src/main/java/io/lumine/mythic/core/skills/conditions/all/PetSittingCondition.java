/*
 * Reports whether an entity is currently sitting: true only for entities that implement Bukkit's
 * Sittable interface and are seated, false for all others.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Sittable;

@MythicCondition(
        author = "Mythic",
        name = "petsitting",
        aliases = {"petsit"},
        description = "Checks if a sittable entity (wolf, cat, parrot, fox, camel, panda) is currently sitting"
)
public class PetSittingCondition extends SkillCondition implements IEntityCondition {

    public PetSittingCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity target) {
        Object entity = target.getBukkitEntity();

        // Entities that cannot sit, such as players, fail the check instead of causing an error.
        if (entity instanceof Sittable sittable) {
            return sittable.isSitting();
        }

        return false;
    }
}
