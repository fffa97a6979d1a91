/*
 * Decides whether an entity counts as angry by asking the server entity directly, with one rule
 * per supported type. check unwraps the entity and runs checkAngry on the calling thread, or, on a
 * Folia server where the calling thread does not own the entity's region, runs it on that entity's
 * scheduler and waits for the answer.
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

import org.bukkit.entity.Bee;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Vex;
import org.bukkit.entity.Wolf;

@MythicCondition(name = "angry", aliases = { "isAngry" }, description = "Checks whether the target entity is angry")
public class AngryCondition extends SkillCondition implements IEntityCondition {

    public AngryCondition(String line, MythicLineConfig config) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        Entity bukkitEntity = entity.getBukkitEntity();
        
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(bukkitEntity)) {
            // Folia: Must check angry status on target entity's region thread
            Boolean result = Schedulers.of(bukkitEntity).supply(() -> checkAngry(bukkitEntity)).join();
            // A null answer from the scheduled task is read as not angry instead of being unboxed,
            // which would throw.
            return result != null ? result : false;
        }

        return checkAngry(bukkitEntity);
    }
    
    private boolean checkAngry(Entity bukkitEntity) {
        if (bukkitEntity instanceof Bee bee) {
            // Any positive anger level counts, so a bee whose anger has dropped to 0 is calm.
            return bee.getAnger() > 0;
        } else if (bukkitEntity instanceof Wolf wolf) {
            return wolf.isAngry();
        } else if (bukkitEntity instanceof Vex vex) {
            // For a vex, the charging state is what this condition treats as anger.
            return vex.isCharging();
        }

        // Every other entity type fails, even mobs that can turn hostile in other ways.
        return false;
    }

}
