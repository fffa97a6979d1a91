/*
 * Registers the plain crossbow attack goal. It is limited to monsters whose NMS handle implements
 * ICrossbow, and it uses a configurable speed (default 1) and radius (default 8).
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalCrossbowAttack;
import net.minecraft.world.entity.monster.EntityMonster;
import net.minecraft.world.entity.monster.ICrossbow;

import org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity;

@MythicAIGoal(name = "crossbowAttack",
		aliases = {  },
		description = "Attack with a crossbow")
public class CrossbowAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	
	protected double speedModifier;
	protected float attackRadius; //Radius
	
	public CrossbowAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		this.speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1D);
		// Stored as a float because the NMS goal's constructor takes the radius as a float.
		this.attackRadius = mlc.getFloat(new String[] { "attackradius", "radius", "r" }, 8.0F);
		
	}
	
	@Override
	public boolean isValid() {
		// Both checks are needed: create() casts to EntityMonster, and the goal itself relies on
		// crossbow support.
		return this.entity.isMonster() && ((CraftEntity)this.entity.getBukkitEntity()).getHandle() instanceof ICrossbow;
	}
	
	@Override
	public PathfinderGoal create() {
		// A raw type is used, so the generic bound of PathfinderGoalCrossbowAttack is not checked
		// at compile time.
		return new PathfinderGoalCrossbowAttack((EntityMonster) PathfinderHolder.getNMSEntity(entity), speedModifier, attackRadius);
	}
}
