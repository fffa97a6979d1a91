/*
 * Lets AI goal wrappers build a native Minecraft goal through create(); getNMSEntity unwraps a
 * Mythic entity to the server PathfinderMob it controls.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.craftbukkit.entity.CraftLivingEntity;

public interface PathfinderHolder extends PathfinderAdapter {
	
	/**
	 * Both casts are unchecked, so a non-living Bukkit entity or a handle that is not a
	 * PathfinderMob throws ClassCastException.
	 */
	static PathfinderMob getNMSEntity(AbstractEntity entity) {
		return (net.minecraft.world.entity.PathfinderMob) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle();
	}

	public Goal create();
	
}
