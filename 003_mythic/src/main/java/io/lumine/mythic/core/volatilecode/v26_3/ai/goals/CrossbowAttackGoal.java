/*
 * Wraps vanilla's crossbow attack goal for monsters whose handle supports crossbow attacks. The
 * speed and radius it reads are protected so the conditional subclass can pass them to its own
 * goal.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;

import org.bukkit.craftbukkit.entity.CraftEntity;

@MythicAIGoal(
        name = "crossbowAttack",
        aliases = {},
        description = "Attack with a crossbow"
)
public class CrossbowAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    // Movement speed multiplier while attacking; it defaults to 1.0.
    protected double speedModifier;
    // Attack range in blocks; it defaults to 8.0.
    protected float attackRadius;

    public CrossbowAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1.0D);
        this.attackRadius = mlc.getFloat(new String[]{"attackradius", "radius", "r"}, 8.0F);
    }

    @Override
    public boolean isValid() {
        // The handle must be a CrossbowAttackMob, since the vanilla goal relies on
        // crossbow-charging behaviour; being a monster alone is not enough.
        return entity.isMonster() && ((CraftEntity) entity.getBukkitEntity()).getHandle() instanceof CrossbowAttackMob;
    }

    @Override
    public Goal create() {
        // isValid has already ensured a Monster, so this cast holds for valid entities.
        return new RangedCrossbowAttackGoal((Monster)(Object)PathfinderHolder.getNMSEntity(entity), speedModifier, attackRadius);
    }

}
