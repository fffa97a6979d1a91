/*
 * Reads taming options from a mob config and marks an entity as tamed or not. The constructor
 * fixes every value once, and each flag stays false unless its option is set; applyProperties
 * writes only the tamed flag, while the other values are exposed through getters.
 */
package io.lumine.mythic.bukkit.entities.properties;

import io.lumine.mythic.api.config.MythicConfig;

import java.util.Set;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Tameable;

/**
 * Lombok generates a public getter for each of the three fields.
 */
@Getter
public class TameableProperty implements EntityPropertySet {

	private boolean tameable = false;
	private boolean tamed = false;
	private final Set<Material> tamingMaterials;

	public TameableProperty(MythicConfig mc, Set<Material> tamingMaterials) {
		if (mc.isSet("Options.Tameable")) {
			tameable = mc.getBoolean("Options.Tameable", false);
		}
		if (mc.isSet("Options.Tamed")) {
			tamed = mc.getBoolean("Options.Tamed", false);
		}
		this.tamingMaterials = tamingMaterials;
	}

	@Override
	public Entity applyProperties(Entity entity) {
		// The entity must implement Tameable, since the cast throws ClassCastException otherwise.
		Tameable tameable = (Tameable) entity;
		tameable.setTamed(tamed);
		return tameable;
	}

}
