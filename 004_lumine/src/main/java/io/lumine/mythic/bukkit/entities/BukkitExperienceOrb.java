/*
 * Spawns experience orbs with a configurable amount. instantiate parses Options.Experience into a
 * placeholder integer, and applyOptions resolves it on each spawned orb. The head item reuses the
 * experience bottle material.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.inventory.ItemStack;

/**
 * <b>Entity Type Info</b>
 *     - Types: EXPERIENCE_ORB
 *     - Parameters: Experience
 */
public class BukkitExperienceOrb extends BukkitEntityType {
	@Getter private final String headString = "";
	@Getter private final ItemStack head = ItemFactory.of(Material.EXPERIENCE_BOTTLE).build();
	@Getter private PlaceholderInt amount;

	@Override
	public EntityType getBukkitType() {
		return EntityType.EXPERIENCE_ORB;
	}

	@Override
	public int getHeight() {
		return 1;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		// Defaults to "1", so an orb without the option carries one point.
		String exp = mc.getString("Options.Experience", "1");
		try {
			this.amount = PlaceholderInt.of(exp);
		} catch (Exception ex) {
			// On a parse failure the error is logged and amount keeps its earlier value, which is
			// null if nothing was parsed before.
			MythicLogger.errorGenericConfig("Invalid experience amount specified");
		}
	}

	@Override
	public Entity applyOptions(Entity entity) {
		ExperienceOrb xp = (ExperienceOrb) entity;
		// The placeholder is resolved each time an orb is set up rather than once at load.
		xp.setExperience(this.amount.get());
		return xp;
	}
}
