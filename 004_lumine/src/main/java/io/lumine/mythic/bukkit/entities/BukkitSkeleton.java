/*
 * Adapts the Bukkit skeleton with one option, PreventConversion. instantiate reads it, and
 * applyOptions applies it to each spawned skeleton. The head item is a skeleton skull.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Skeleton;
import org.bukkit.inventory.ItemStack;

public class BukkitSkeleton extends BukkitEntityType {

	@Getter
	private final String headString = "";

	@Getter
	private final ItemStack head = ItemFactory.of(Material.SKELETON_SKULL).build();

	@Getter
	private boolean preventConversion = false;

	@Override
	public EntityType getBukkitType() {
		return EntityType.SKELETON;
	}

	@Override
	public int getHeight() {
		return 2;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		this.preventConversion = mc.getBoolean("Options.PreventConversion",false);
	}

	@Override
	public Entity applyOptions(Entity entity) {
		var skeleton = (Skeleton) entity;
		if (preventConversion) {
			// Setting the conversion time to Integer.MAX_VALUE pushes conversion as far off as an
			// int allows; with the option off, the time is left as the server set it.
			skeleton.setConversionTime(Integer.MAX_VALUE);
		}
		return skeleton;
	}

}
