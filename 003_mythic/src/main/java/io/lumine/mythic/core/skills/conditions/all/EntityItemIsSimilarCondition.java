/*
 * Tests whether a dropped item entity holds a stack similar to one built from configuration. The
 * constructor builds the reference stack once. check accepts only item entities and reads their
 * stack directly or, on Folia when the calling thread does not own the entity's region, on that
 * entity's scheduler while the caller waits.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

@MythicCondition(author = "Marwen", name = "entityitemissimilar", aliases = {}, description = "Tests if the item entity is similar to an itemstack")
public class EntityItemIsSimilarCondition extends SkillCondition implements IEntityCondition {

	// The reference stack is built from the item key or its aliases, defaults to DIRT, and stays
	// unset when building fails.
	private AbstractItemStack item;

	public EntityItemIsSimilarCondition(String line, MythicLineConfig config) {
		super(line);

		String materialString = config.getString(new String[] { "item", "i", "material", "m", "mm", "mythicitem" }, "DIRT");
		try {
			this.item = this.getPlugin().getBootstrap().createItem(materialString);
		} catch (IllegalArgumentException ex) {
			// An invalid name is logged against this condition's config line, and loading
			// continues.
			MythicLogger.errorConditionConfig(this, config, "'" + materialString + "' is not a valid material.");
		}
	}

	@Override
	public boolean check(AbstractEntity target) {
        // Only dropped item entities are tested; any other entity fails without scheduling
        // anything.
        if (target.getBukkitEntity() instanceof Item entity) {
            if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(entity)) {
                Boolean result = Schedulers.of(entity)
                    .supply(() -> checkSimilar(entity))
                    .join();
                return result != null ? result : false;
            }
            
            return checkSimilar(entity);
        }

        return false;
	}

    private boolean checkSimilar(Item entity) {
        ItemStack itemStack = entity.getItemStack();
        // The live stack is adapted to the plugin's item type so isSimilar can compare it, called
        // on the reference stack.
        return this.item.isSimilar(BukkitAdapter.adapt(itemStack));
    }
}
