/*
 * Extends PathfinderAdapter with create(), which builds the server goal, and adds a helper that
 * unwraps an AbstractEntity into its EntityCreature handle.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

import org.bukkit.craftbukkit.v1_21_R4.entity.CraftLivingEntity;

public interface PathfinderHolder extends PathfinderAdapter {

	static EntityCreature getNMSEntity(AbstractEntity entity) {
	    // This throws ClassCastException if the Bukkit entity is not a CraftLivingEntity or if its
	    // handle is not an EntityCreature.
	    return (EntityCreature) (Object) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle();
	}

	net.minecraft.world.entity.ai.goal.PathfinderGoal create();

}
