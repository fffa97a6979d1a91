/*
 * Marks PathfinderAdapter types that build a server PathfinderGoal through create, with a helper
 * that unwraps an AbstractEntity to its EntityCreature.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

import org.bukkit.craftbukkit.v1_21_R7.entity.CraftLivingEntity;

public interface PathfinderHolder extends PathfinderAdapter {

	public static EntityCreature getNMSEntity(AbstractEntity entity) {
		// Throws ClassCastException unless the Bukkit entity is a CraftLivingEntity whose handle
		// is an EntityCreature.
		return (EntityCreature) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle();
	}

	public PathfinderGoal create();

}
