/*
 * Configures nautiluses: instantiate reads ageable and tameable settings plus saddle and tame
 * flags, and applyOptions applies the ageable properties, then puts a saddle in the mount
 * inventory and marks the mob tamed when those flags are set.
 */
package io.lumine.mythic.bukkit.entities;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.lumine.mythic.bukkit.entities.properties.TameableEntityType;
import io.lumine.mythic.bukkit.entities.properties.TameableProperty;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Nautilus;
import org.bukkit.inventory.ArmoredSaddledMountInventory;
import org.bukkit.inventory.ItemStack;

public class BukkitNautilus extends BukkitEntityType implements TameableEntityType {
	
	private AgeableProperty ageableProperty;
	@Getter private TameableProperty tameableProperty;
	
	private boolean saddled;
	private boolean tamed;
	
	@Override
	public EntityType getBukkitType() {
		return EntityType.NAUTILUS;
	}
	
	@Override
	public int getHeight() {
		return 1;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		ageableProperty = new AgeableProperty(mc);
		// Cactus is the only material handed to the taming property.
		tameableProperty = new TameableProperty(mc, Sets.immutableEnumSet(Material.CACTUS));
		
		// Each flag has a single key, defaulting to false.
		saddled = mc.getBoolean("Options.Saddled", false);
		tamed = mc.getBoolean("Options.Tamed", false);
	}

	@Override
	public Entity applyOptions(Entity entity) {
		Nautilus mob = (Nautilus) entity;
		ageableProperty.applyProperties(entity);
		ArmoredSaddledMountInventory inventory = mob.getInventory();
		
		// A false flag leaves the inventory and tamed state as the entity spawned with them.
		if (saddled) {
			inventory.setSaddle(new ItemStack(Material.SADDLE));
		}
		
		if (tamed) {
			mob.setTamed(true);
		}
		
		return mob;
	}
}
