package io.lumine.mythic.core.volatilecode.v1_20_R3.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;

/**
 * A Mythic AI goal that builds a server goal for its mob.
 */
public interface PathfinderHolder extends PathfinderAdapter {
	/**
	 * Assumes a CraftEntity whose handle is an EntityCreature; any other entity throws
	 * ClassCastException, so goals check isValid() first.
	 */
	public static EntityCreature getNMSEntity(AbstractEntity entity) {
		// getHandle() on any CraftEntity yields the server entity, so no living-entity check
		// happens before the EntityCreature cast.
		return (EntityCreature) ((CraftEntity) entity.getBukkitEntity()).getHandle();
	}

	public PathfinderGoal create();
}
