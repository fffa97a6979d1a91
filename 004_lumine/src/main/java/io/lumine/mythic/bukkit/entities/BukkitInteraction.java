/*
 * Configures interaction entities by reading the hitbox size and responsiveness from the config
 * and setting them on the spawned entity.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Interaction;

public class BukkitInteraction extends BukkitEntityType {

	private float height;
	private float width;
	private boolean responsive;

	@Override
	public EntityType getBukkitType() {
		return EntityType.INTERACTION;
	}

	@Override
	public int getHeight() {
		return 1;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		this.height = mc.getFloat("Options.Height", 1);
		// Width defaults to the height already read, so Height 2.5 with no Width gives a 2.5 by
		// 2.5 box.
		this.width = mc.getFloat("Options.Width", height);
		this.responsive = mc.getBoolean("Options.Responsive", true);
	}

	@Override
	public Entity applyOptions(Entity e) {
		// Entities that are not Interactions are returned unchanged.
		if (e instanceof Interaction interaction) {
			interaction.setInteractionHeight(height);
			interaction.setInteractionWidth(width);
			interaction.setResponsive(responsive);
		}

		return e;
	}
}
