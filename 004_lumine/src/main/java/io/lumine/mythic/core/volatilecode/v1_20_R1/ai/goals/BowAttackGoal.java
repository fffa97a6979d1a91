package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalBowShoot;
import net.minecraft.world.entity.monster.EntityMonster;
import net.minecraft.world.entity.monster.IRangedEntity;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftEntity;

/**
 * There is no maximum interval here, and the handle must be a monster, because the server's bow
 * goal is typed on a monster that is also a ranged attacker.
 */
@MythicAIGoal(
        name = "bowAttack",
        aliases = {"skeletonBowAttack", "bowshoot", "bowmaster"},
        description = "Bow attack the current target")
public class BowAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    // Protected so the conditional subclass builds its goal from the same values.
    protected double speedModifier;
    protected int attackIntervalMin;
    protected float attackRadius;

    public BowAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // Defaults: speed 1, a 20-tick interval and a 15-block radius. 'attackinterval' and
        // 'interval' are read alongside 'attackintervalmin' and 'min'.
        this.speedModifier = mlc.getDouble(new String[] {"speed", "s"}, 1D);
        // The bow goal waits at least attackIntervalMin ticks between shots at a target within
        // attackRadius blocks.
        this.attackIntervalMin = mlc.getInteger(new String[] {"attackinterval", "interval", "attackintervalmin", "min"}, 20);
        this.attackRadius = mlc.getFloat(new String[] {"attackradius", "radius", "r"}, 15.0f);
    }

    @Override
    public boolean isValid() {
        // create() casts the handle to a monster that is also a ranged attacker; anything else is
        // rejected here instead of failing at the cast.
        return this.entity.isMonster() && ((CraftEntity) this.entity.getBukkitEntity()).getHandle() instanceof IRangedEntity;
    }

    @Override
    public PathfinderGoal create() {
        // The intersection cast matches the type bound of PathfinderGoalBowShoot; getNMSEntity
        // first casts the handle to EntityCreature, so both casts must hold.
        return new PathfinderGoalBowShoot<>((EntityMonster & IRangedEntity) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier,
                this.attackIntervalMin, this.attackRadius);
    }

}
