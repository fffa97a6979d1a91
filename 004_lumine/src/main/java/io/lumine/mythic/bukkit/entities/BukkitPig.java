/*
 * Configures pigs: instantiate registers ageable settings, reads a saddle flag and parses a
 * variant key, and applyOptions sets the saddle and looks the key up in the server's pig variant
 * registry.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import lombok.Getter;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Pig;

@Getter
public class BukkitPig extends BukkitEntityType {
	
	private boolean saddled = false;
	private NamespacedKey variant;

	@Override
	public EntityType getBukkitType() {
		return EntityType.PIG;
	}
	
	@Override
	public int getHeight() {
		return 1;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		registerProperty(new AgeableProperty(mc));
		
		saddled = mc.getBoolean("Options.Saddled", false);

		String variant = mc.getNamespacedString(new String[]{"Variant", "Options.Variant"}, null);
		if (variant != null) {
			// NamespacedKey.fromString gives the minecraft namespace to a bare name such as cold
			// and returns null for text that is not a valid key.
			this.variant = NamespacedKey.fromString(variant);
		}
	}

	@Override
	public Entity applyOptions(Entity entity) {
		Pig e = (Pig) entity;
		// Called regardless of the flag, so a false flag also removes a saddle.
		e.setSaddle(saddled);
		if (this.variant != null) {
			Pig.Variant variant = RegistryAccess.registryAccess().getRegistry(RegistryKey.PIG_VARIANT).get(this.variant);
			// A key with no registered variant is skipped, keeping the spawned variant.
			if (variant != null) e.setVariant(variant);
		}
		return e;
	}
}
