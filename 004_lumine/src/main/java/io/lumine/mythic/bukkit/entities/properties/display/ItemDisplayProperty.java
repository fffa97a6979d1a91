/*
 * Adds the shown item and its transform to the shared display settings. applyProperties applies
 * the base settings first. Then, for ItemDisplay entities only, it resolves the item placeholder,
 * builds the item and sets it with the chosen transform.
 */
package io.lumine.mythic.bukkit.entities.properties.display;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;

import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;

public class ItemDisplayProperty extends DisplayProperty {

	private PlaceholderString item;
	private ItemDisplay.ItemDisplayTransform transform;

	public ItemDisplayProperty(MythicConfig config) {
		super(config);
		// Uses the full 'DisplayOptions.' path because this reads the whole config, not the nested
		// section.
		this.item = config.getPlaceholderString("DisplayOptions.Item", "grass_block");
		this.transform = config.getEnum("DisplayOptions.Transform", ItemDisplay.ItemDisplayTransform.class, ItemDisplay.ItemDisplayTransform.NONE);
	}

	@Override
	public Entity applyProperties(Entity entity) {
		entity = super.applyProperties(entity);

		if (entity instanceof ItemDisplay itemDisplay) {
			// The placeholder is resolved on each call, not in the constructor.
			AbstractItemStack itemStack = MythicBukkit.inst().getBootstrap().createItem(item.get());
			itemDisplay.setItemStack(BukkitAdapter.adapt(itemStack));
			itemDisplay.setItemDisplayTransform(transform);
		}

		return entity;
	}
}
