/*
 * Entity condition that reads anger from three mob types. A bee counts when its anger value is
 * above 0, a wolf when it is angry, and a vex when it is charging; every other entity fails the
 * check.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Bee;
import org.bukkit.entity.Vex;
import org.bukkit.entity.Wolf;

@MythicCondition(name = "angry", aliases = "isAngry", description = "Checks whether the target entity is angry")
public class AngryCondition extends SkillCondition implements IEntityCondition {
    /**
     * No options are read from the config line.
     */
    public AngryCondition(String line, MythicLineConfig config) {
        super(line);
        
    }

    
    @Override
    public boolean check(AbstractEntity entity) {
        if (entity.getBukkitEntity() instanceof Bee bee) {
            return bee.getAnger() > 0;
        }
        if (entity.getBukkitEntity() instanceof Wolf wolf) {
            return wolf.isAngry();
        }
        if (entity.getBukkitEntity() instanceof Vex vex) {
            return vex.isCharging();
        }
        return false;
    }
}
