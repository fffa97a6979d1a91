package io.lumine.mythic.core.volatilecode.v1_20_R2.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.craftbukkit.v1_20_R2.entity.CraftLivingEntity;

/**
 * A goal of the server's own AI that a wrapped pathfinder creates for its entity.
 */
public interface PathfinderHolder extends PathfinderAdapter {
	/**
	 * Assumes a CraftLivingEntity whose handle is a PathfinderMob; any other entity throws
	 * ClassCastException.
	 */
	public static PathfinderMob getNMSEntity(AbstractEntity entity) {
		return (PathfinderMob) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle();
	}

	/**
	 * Builds the server goal on each call. When it goes through getNMSEntity, the entity must
	 * already be a PathfinderMob, or the cast throws.
	 */
	public Goal create();
}
