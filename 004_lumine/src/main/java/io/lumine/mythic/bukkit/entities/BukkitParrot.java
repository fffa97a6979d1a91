/*
 * Configures parrots: instantiate registers ageable settings with the base type, builds a taming
 * property from the seed materials, and resolves a color name into a Parrot.Variant that
 * applyOptions sets on the spawned parrot.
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
import org.bukkit.entity.Parrot;

@Getter
public class BukkitParrot extends BukkitEntityType implements TameableEntityType {
	private TameableProperty tameableProperty;
	private Parrot.Variant variant;
	
	@Override
	public EntityType getBukkitType() {
		return EntityType.PARROT;
	}
	
	@Override
	public int getHeight() {
		return 1;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		registerProperty(new AgeableProperty(mc));
		tameableProperty = new TameableProperty(mc, Sets.immutableEnumSet(Material.BEETROOT_SEEDS, Material.MELON_SEEDS, Material.PUMPKIN_SEEDS, Material.WHEAT_SEEDS));
		
		String strcolor = mc.getString("Options.Color", null);
		// Variant overrides the older Color key, which only serves as its default.
		strcolor = mc.getString("Options.Variant", strcolor);
		if (strcolor != null) {
			try {
				// The lookup is case-sensitive, so red fails where RED succeeds; a failure is
				// logged and leaves variant null, so applyOptions keeps the parrot's spawned
				// variant.
				variant = Parrot.Variant.valueOf(strcolor);
			} catch (Exception ex) {
				MythicLogger.errorGenericConfig("Invalid parrot color/variant specified");
			}
		}
	}

	@Override
	public Entity applyOptions(Entity entity) {
		Parrot e = (Parrot) entity;
		if (variant != null) {
			e.setVariant(variant);
		}
		return e;
	}
}
