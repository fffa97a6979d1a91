/*
 * Creates server AI goals for wrapped pathfinders and reaches the server entity behind a plugin
 * entity.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

public interface PathfinderHolder extends PathfinderAdapter {
	/**
	 * Throws ClassCastException unless the handle is an EntityCreature.
	 */
	public static EntityCreature getNMSEntity(AbstractEntity entity) {
		return (EntityCreature) ((org.bukkit.craftbukkit.v1_20_R1.entity.CraftLivingEntity) entity.getBukkitEntity()).getHandle();
	}

	public PathfinderGoal create();
}
