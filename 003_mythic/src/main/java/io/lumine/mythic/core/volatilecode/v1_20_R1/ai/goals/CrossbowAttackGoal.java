/*
 * Wraps PathfinderGoalCrossbowAttack for monsters whose NMS handle implements ICrossbow. The speed
 * and radius are read from the config line in the constructor and passed unchanged to the goal
 * that create() builds.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalCrossbowAttack;
import net.minecraft.world.entity.monster.EntityMonster;
import net.minecraft.world.entity.monster.ICrossbow;
import net.minecraft.world.entity.monster.IRangedEntity;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftEntity;

@MythicAIGoal(
        name = "crossbowAttack",
        aliases = {},
        description = "Attack with a crossbow")
public class CrossbowAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    // These are protected so that the conditional subclass can pass the same values to its own
    // goal.
    protected double speedModifier;
    protected float attackRadius;

    public CrossbowAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // The defaults are speed 1.0 and radius 8.0. For example, "speed=1.5" with no radius key
        // gives 1.5 and 8.0.
        this.speedModifier = mlc.getDouble(new String[] {"speed", "s"}, 1D);
        this.attackRadius = mlc.getFloat(new String[] {"attackradius", "radius", "r"}, 8.0f);
    }

    @Override
    public boolean isValid() {
        // Only the monster check and ICrossbow are tested here. create() also casts to
        // IRangedEntity, which isValid does not check.
        return this.entity.isMonster() && ((CraftEntity) this.entity.getBukkitEntity()).getHandle() instanceof ICrossbow;
    }

    @Override
    public PathfinderGoal create() {
        // The cast to the three-type intersection succeeds only if the handle implements all
        // three.
        return new PathfinderGoalCrossbowAttack<>((EntityMonster & IRangedEntity & ICrossbow) PathfinderHolder.getNMSEntity(this.entity),
                this.speedModifier,
                this.attackRadius);
    }

}
