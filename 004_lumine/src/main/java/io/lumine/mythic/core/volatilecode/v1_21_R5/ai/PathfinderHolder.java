package io.lumine.mythic.core.volatilecode.v1_21_R5.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftLivingEntity;

/**
 * Provides pathfinder goal holders with a NMS entity for use in constructing handlers.
 */
public interface PathfinderHolder extends PathfinderAdapter {

	/**
	 * Throws ClassCastException unless the Bukkit entity is a CraftLivingEntity whose handle is an
	 * EntityCreature.
	 */
	static EntityCreature getNMSEntity(AbstractEntity entity) {
		return (EntityCreature) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle();
	}
	
	/**
	 * Creates the handler from the holder.
	 * 
	 * @return the goal
	 */
	PathfinderGoal create();
}
