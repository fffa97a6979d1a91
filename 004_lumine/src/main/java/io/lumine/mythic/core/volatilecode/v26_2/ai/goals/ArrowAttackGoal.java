package io.lumine.mythic.core.volatilecode.v26_2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_2.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;

import org.bukkit.craftbukkit.entity.CraftEntity;

/**
 * Ranged attack without conditions: the mob keeps within the attack radius of its target and
 * shoots between the minimum and maximum interval. The conditional variant extends this class.
 */
@MythicAIGoal(name = "arrowAttack",
        aliases = {"rangedAttack"},
        description = "Ranged attack the current target")
public class ArrowAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    // Protected so the conditional variant can reuse the parsed values.
    protected double speedModifier;
    protected int attackIntervalMin;
    protected int attackIntervalMax;
    protected float attackRadius;

    public ArrowAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // Speed multiplies the mob's movement speed while the goal runs; the default 1 leaves it
        // unchanged.
        this.speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1D);
        // Intervals are in ticks: the defaults 20 and 60 are one and three seconds. Example:
        // min=80 with no max gives a max of 80.
        this.attackIntervalMin = mlc.getInteger(new String[] { "attackintervalmin", "intervalmin", "min" }, 20);
        // The maximum never goes below the minimum.
        this.attackIntervalMax = Math.max(this.attackIntervalMin,
                mlc.getInteger(new String[] { "attackintervalmax", "intervalmax", "max" }, 60));
        // The radius is in blocks, 15 by default.
        this.attackRadius = mlc.getFloat(new String[] { "attackradius", "radius", "r" }, 15.0F);
    }

    @Override
    public boolean isValid() {
        // Only a handle that can shoot (RangedAttackMob) can be driven by the ranged goal.
        return this.entity.isCreature() && ((CraftEntity) this.entity.getBukkitEntity()).getHandle() instanceof RangedAttackMob;
    }

    @Override
    public Goal create() {
        // The cast is backed by isValid().
        return new RangedAttackGoal((RangedAttackMob) (Object) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.attackIntervalMin, this.attackIntervalMax, this.attackRadius);
    }
}
