/*
 * Tests whether a dropped item entity holds an item similar to one configured item. The
 * constructor builds that item once from a material or item name, defaulting to DIRT. Each check
 * takes the Bukkit item stack off the entity, adapts it and compares it by similarity.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * @MetaSkill entityitemissimilar conditions;impl i
 * @Parameter item (i,m,mm,mythicitem) String = DIRT
 */
@MythicCondition(author = "Brannoch", name = "entityitemissimilar", aliases = {}, description = "Tests if the item entity is similar to an itemstack")
public class EntityItemIsSimilarCondition extends SkillCondition implements IEntityCondition {

	// Built once in the constructor and shared by every check.
	private AbstractItemStack item;

	public EntityItemIsSimilarCondition(String line, MythicLineConfig config) {
		super(line);

		String materialString = config.getString(new String[]{"item", "i", "material", "m", "mm", "mythicitem"}, "DIRT");
		try {
			// A name the bootstrap rejects with IllegalArgumentException is reported as a config
			// error and leaves this field unassigned.
			this.item = getPlugin().getBootstrap().createItem(materialString);
		} catch (IllegalArgumentException ex) {
			MythicLogger.errorConditionConfig(this, config, "'" + materialString + "' is not a valid material.");
		}
	}

	@Override
	public boolean check(AbstractEntity target) {
		// Entities that are not dropped items never match.
		if (target.getBukkitEntity() instanceof Item) {
			Item entity = (Item) target.getBukkitEntity();
			ItemStack itemStack = entity.getItemStack();
			return this.item.isSimilar(BukkitAdapter.adapt(itemStack));
		} else return false;
	}
}
