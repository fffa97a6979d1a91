/*
 * Resolves target.item.type to the material name of a dropped item entity's stack, taken from the
 * material enum's toString.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.entity.Item;

@MythicPlaceholder(placeholder = "target.item.type")
public class TargetItemTypePlaceholder extends EntityNamePlaceholder implements EntityPlaceholder {

	public TargetItemTypePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {

	}

	@Override
	public String apply(AbstractEntity entity, String args) {
		if (entity.getBukkitEntity() instanceof Item item) {
			return item.getItemStack().getType().toString();
		} 
		// Entities that are not dropped items report AIR.
		return "AIR";
	}
}
