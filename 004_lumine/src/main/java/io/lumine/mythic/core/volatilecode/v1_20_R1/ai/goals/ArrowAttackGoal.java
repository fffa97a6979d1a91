package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalArrowAttack;
import net.minecraft.world.entity.monster.IRangedEntity;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftEntity;

/**
 * Only entities that are creatures with a ranged-attacker handle pass isValid().
 */
@MythicAIGoal(
        name = "arrowAttack",
        aliases = {"rangedAttack"},
        description = "Ranged attack the current target")
public class ArrowAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    // Protected so the conditional subclass builds its goal from the same values.
    protected double speedModifier;
    protected int attackIntervalMin;
    protected int attackIntervalMax;
    protected float attackRadius;

    public ArrowAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // Defaults when the keys are absent: speed 1, interval 20 to 60 ticks, radius 15 blocks.
        // If only min=80 is given, max becomes 80, not 60, because of the clamp below.
        this.speedModifier = mlc.getDouble(new String[] {"speed", "s"}, 1D);
        // The mob attacks once every attackIntervalMin to attackIntervalMax ticks while the
        // target is within attackRadius blocks.
        this.attackIntervalMin = mlc.getInteger(new String[] {"attackintervalmin", "intervalmin", "min"}, 20);
        // The maximum never goes below the minimum.
        this.attackIntervalMax = Math.max(this.attackIntervalMin,
                mlc.getInteger(new String[] {"attackintervalmax", "intervalmax", "max"}, 60));
        this.attackRadius = mlc.getFloat(new String[] {"attackradius", "radius", "r"}, 15.0f);
    }

    @Override
    public boolean isValid() {
        // create() passes the handle as an EntityCreature that is a ranged attacker.
        return this.entity.isCreature() && ((CraftEntity) this.entity.getBukkitEntity()).getHandle() instanceof IRangedEntity;
    }

    @Override
    public PathfinderGoal create() {
        // The IRangedEntity cast holds because isValid() checked the handle; getNMSEntity also
        // needs the handle to be an EntityCreature.
        return new PathfinderGoalArrowAttack((IRangedEntity) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier,
                this.attackIntervalMin, this.attackIntervalMax, this.attackRadius);
    }

}
