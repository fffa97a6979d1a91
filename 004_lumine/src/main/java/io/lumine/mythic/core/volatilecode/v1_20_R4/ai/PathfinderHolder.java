package io.lumine.mythic.core.volatilecode.v1_20_R4.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.craftbukkit.v1_20_R4.entity.CraftEntity;

/**
 * A Mythic AI goal that builds a server goal for its mob.
 */
public interface PathfinderHolder extends PathfinderAdapter {
	/**
	 * Assumes a CraftEntity whose handle is a PathfinderMob; any other entity throws
	 * ClassCastException, so goals check isValid() first.
	 */
	public static PathfinderMob getNMSEntity(AbstractEntity entity) {
		// The handle is taken from CraftEntity, so no living-entity check happens before the
		// PathfinderMob cast.
		return (PathfinderMob) ((CraftEntity) entity.getBukkitEntity()).getHandle();
	}

	/**
	 * Returns a new server goal for the wrapped mob, typed as this version's Goal class.
	 */
	public Goal create();
}
