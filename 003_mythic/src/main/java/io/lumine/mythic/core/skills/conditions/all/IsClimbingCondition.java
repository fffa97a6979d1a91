/*
 * Reports whether a target entity is climbing, and returns false for anything that is not a living
 * entity. Under Folia, when another region owns the entity, the read runs on that entity's
 * scheduler and the calling thread waits on join for the answer. Otherwise the climbing flag is
 * read directly.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.LivingEntity;

@MythicCondition(
	author = "Bramble",
    name = "isClimbing",
    aliases = {"climbing"},
    description = "If the target is climbing")
public class IsClimbingCondition extends SkillCondition implements IEntityCondition {

    public IsClimbingCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (entity.getBukkitEntity() instanceof LivingEntity living) {
            // This is only reached for living entities. The scheduler hop is skipped on non-Folia
            // servers and for entities the current region already owns.
            if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(living)) {
                return Schedulers.of(living).supply(living::isClimbing).join();
            }
            return living.isClimbing();
        }
        return false;
    }
}
