/*
 * Configures mules: instantiate reads ageable and taming settings plus chest, saddle and tame
 * flags, and applyOptions applies the ageable properties and then each enabled flag to the spawned
 * mule.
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
import org.bukkit.entity.Mule;
import org.bukkit.inventory.AbstractHorseInventory;
import org.bukkit.inventory.ItemStack;

@Getter
public class BukkitMule extends BukkitEntityType implements TameableEntityType {
	private AgeableProperty ageableProperty;
	@Override
	public TameableProperty getTameableProperty() {
		return tameableProperty;
	}
	private TameableProperty tameableProperty;
	
	private boolean horseChest;
	private boolean horseSaddled;
	private boolean horseTamed;
	
	@Override
	public EntityType getBukkitType() {
		return EntityType.MULE;
	}
	
	@Override
	public int getHeight() {
		return 2;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		ageableProperty = new AgeableProperty(mc);
		tameableProperty = new TameableProperty(mc, Sets.immutableEnumSet(Material.APPLE, Material.GOLDEN_APPLE, Material.SUGAR, Material.WHEAT, Material.ENCHANTED_GOLDEN_APPLE, Material.GOLDEN_CARROT));
		
		// Each flag reads the older Horse-prefixed key first and uses it as the default for the
		// shorter key, so the shorter key wins when both are set: HorseSaddled true with Saddled
		// false gives false.
		horseChest = mc.getBoolean("Options.HorseCarryingChest", false);
		horseChest = mc.getBoolean("Options.CarryingChest", horseChest);
		horseSaddled = mc.getBoolean("Options.HorseSaddled", false);
		horseSaddled = mc.getBoolean("Options.Saddled", horseSaddled);
		horseTamed = mc.getBoolean("Options.HorseTamed", false);
		horseTamed = mc.getBoolean("Options.Tamed", horseTamed);
	}

	@Override
	public Entity applyOptions(Entity entity) {
		Mule e = (Mule) entity;
		ageableProperty.applyProperties(entity);
		AbstractHorseInventory hi = e.getInventory();
		
		// The flags only switch features on; a false flag leaves the mule's spawned state
		// unchanged.
		if (horseTamed) {
			e.setTamed(true);
		}
		
		if (horseSaddled) {
			hi.setSaddle(new ItemStack(Material.SADDLE, 1, (short) 0));
		}
		
		if (horseChest) {
			e.setCarryingChest(true);
		}
		
		return e;
	}
}
