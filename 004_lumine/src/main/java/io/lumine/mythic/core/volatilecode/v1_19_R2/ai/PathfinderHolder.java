/*
 * Lets a wrapped pathfinder create a server AI goal for its entity, and reaches the server entity
 * behind a plugin entity.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R2.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

import org.bukkit.craftbukkit.v1_19_R2.entity.CraftLivingEntity;

public interface PathfinderHolder extends PathfinderAdapter {

	/**
	 * Builds a fresh server goal for the wrapped entity.
	 */
	PathfinderGoal create();

	/**
	 * Throws ClassCastException unless the entity is a CraftLivingEntity whose handle is an
	 * EntityCreature.
	 */
	public static EntityCreature getNMSEntity(AbstractEntity entity) {
		return (EntityCreature) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle();
	}
}
