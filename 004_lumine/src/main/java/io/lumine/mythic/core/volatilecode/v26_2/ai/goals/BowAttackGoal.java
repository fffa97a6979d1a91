package io.lumine.mythic.core.volatilecode.v26_2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_2.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;

import org.bukkit.craftbukkit.entity.CraftEntity;

/**
 * Bow attack without conditions, as skeletons use it: draw, shoot, wait the attack interval. The
 * conditional variant extends this class.
 */
@MythicAIGoal(name = "bowAttack",
        aliases = {"skeletonBowAttack", "bowshoot", "bowmaster"},
        description = "Bow attack the current target")
public class BowAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    // Protected so the conditional variant can reuse the parsed values.
    protected double speedModifier;
    protected int attackIntervalMin;
    protected float attackRadius;

    public BowAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // Speed multiplies the mob's movement speed; the default 1 leaves it unchanged.
        this.speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1D);
        // The bow goal has one interval and no maximum; the 'attackintervalmin' and 'min' keys
        // also feed it. The default 20 ticks is one second.
        this.attackIntervalMin = mlc.getInteger(new String[] { "attackinterval", "interval", "attackintervalmin", "min" }, 20);
        // The radius is in blocks, 15 by default.
        this.attackRadius = mlc.getFloat(new String[] { "attackradius", "radius", "r" }, 15.0F);
    }

    @Override
    public boolean isValid() {
        // The bow goal drives a monster that can shoot.
        return this.entity.isMonster() && ((CraftEntity) this.entity.getBukkitEntity()).getHandle() instanceof RangedAttackMob;
    }

    @Override
    public Goal create() {
        // The cast is backed by isMonster() in isValid(); the raw type stands for a monster that is
        // also a RangedAttackMob, which isValid() checks.
        return new RangedBowAttackGoal((Monster) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.attackIntervalMin, this.attackRadius);
    }
}
