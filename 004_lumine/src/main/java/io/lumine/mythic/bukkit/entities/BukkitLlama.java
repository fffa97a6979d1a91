/*
 * Configures llamas. instantiate builds the ageable and tameable properties, reads the chest and
 * tamed flags, and parses the coat colour. applyOptions applies the age settings, colour and flags
 * to a spawned llama.
 */
package io.lumine.mythic.bukkit.entities;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.lumine.mythic.bukkit.entities.properties.TameableEntityType;
import io.lumine.mythic.bukkit.entities.properties.TameableProperty;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Llama;

@Getter
public class BukkitLlama extends BukkitEntityType implements TameableEntityType {

	private AgeableProperty ageableProperty;
	private TameableProperty tameableProperty;

	private Llama.Color color;
	private boolean carryingChest;
	private boolean tamed;

	@Override
	public EntityType getBukkitType() {
		return EntityType.LLAMA;
	}

	@Override
	public int getHeight() {
		return 2;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		this.ageableProperty = new AgeableProperty(mc);
		// Wheat and hay blocks are the material set handed to the tameable property.
		this.tameableProperty = new TameableProperty(mc, Sets.immutableEnumSet(Material.WHEAT, Material.HAY_BLOCK));

		this.carryingChest = mc.getBoolean("Options.CarryingChest", false);
		this.tamed = mc.getBoolean("Options.Tamed", false);

		String strColor = mc.getString("Options.Color", "WHITE");

		try {
			// Upper-casing lets "brown" match BROWN. An unknown name is logged and falls back to
			// WHITE.
			this.color = Llama.Color.valueOf(strColor.toUpperCase());
		} catch (Exception ex) {
			MythicLogger.errorEntityConfig(this, mc, "Invalid Llama color specified");
			this.color = Llama.Color.WHITE;
		}

	}

	@Override
	public Entity applyOptions(Entity entity) {
		Llama e = (Llama) entity;

		// Age settings go through the property before this class sets colour and flags.
		ageableProperty.applyProperties(entity);

		e.setColor(color);

		// Only ever sets true. When the flag is false the entity keeps whatever value it already
		// has.
		if (carryingChest) {
			e.setCarryingChest(true);
		}

		if (tamed) {
			e.setTamed(true);
		}

		return e;
	}

}
