/*
 * Lets a pathfinder supply its server goal through create(), and adds a static helper that
 * resolves an AbstractEntity to its server creature.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

import org.bukkit.craftbukkit.v1_21_R6.entity.CraftLivingEntity;

public interface PathfinderHolder extends PathfinderAdapter {

	static EntityCreature getNMSEntity(AbstractEntity entity) {
		// Throws ClassCastException unless the Bukkit entity is a CraftLivingEntity whose handle
		// is an EntityCreature.
		return  (EntityCreature) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle();
	}
	
	
	PathfinderGoal create();

}
