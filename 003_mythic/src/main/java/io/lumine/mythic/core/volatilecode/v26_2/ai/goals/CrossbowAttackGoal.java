/*
 * Adds the vanilla crossbow attack goal to a monster whose server entity supports crossbow
 * attacks. Movement speed and attack radius are read from the config line.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_2.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;

import org.bukkit.craftbukkit.entity.CraftEntity;

@MythicAIGoal(name="crossbowAttack", description="Attack with a crossbow",
		aliases= {})
public class CrossbowAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder{
	protected double speedModifier;
	protected float attackRadius;
	
	public CrossbowAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		// Defaults are speed 1.0 and radius 8.0 when none of the alias keys is given. The
		// conditional subclass reuses both fields.
		speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1.0);
		attackRadius = mlc.getFloat(new String[] { "attackradius", "radius", "r" }, 8.0f);
	}

	@Override
	public boolean isValid() {
		// This guards the casts made in create(). Both a monster and a CrossbowAttackMob handle
		// are required, so a monster without crossbow support is rejected instead of failing
		// later.
		return this.entity.isMonster() && ((CraftEntity) this.entity.getBukkitEntity()).getHandle() instanceof CrossbowAttackMob;
	}
	
	@Override
	public Goal create() {
		return new RangedCrossbowAttackGoal((Monster) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.attackRadius);
	}

}
