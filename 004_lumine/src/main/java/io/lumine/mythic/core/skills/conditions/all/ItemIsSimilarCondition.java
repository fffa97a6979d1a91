/*
 * Compares the item in a player's configured slot with a reference item built once from the config
 * line. The constructor turns the item text into an item stack. Each check reads the slot, either
 * as an inventory index or as a named equipment slot, and then tests the two items for similarity.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.entity.Player;

@MythicCondition(author = "Phil", name = "itemissimilar", aliases = { "issimilar", "similarto" },
		description = "Checks if the ItemStack is similar")
public class ItemIsSimilarCondition extends SkillCondition implements IEntityCondition {

	@MythicField(name = "slot", aliases = { "s" },
			description = "The slot to check.\nValid Slots are:\n- HAND, OFFHAND, HEAD, CHEST, LEGS, FEET\n- 0 - 36\n",
			defValue = "HAND")
	private final String slot;

	@MythicField(name = "item", aliases = { "i", "material", "m", "mm", "mythicitem" },
			description = "The item/material to check for", defValue = "DIRT")
	private AbstractItemStack item;

	public ItemIsSimilarCondition(String line, MythicLineConfig config) {
		super(line);
		slot = config.getString(new String[] { "slot", "s" }, "HAND");
		var materialString = config.getString(new String[] { "item", "i", "material", "m", "mm", "mythicitem" }, "DIRT");

		// If the item text cannot be turned into an item, the error is logged and the item field
		// stays null, which makes every later check return false.
		try {
			item = getPlugin().getBootstrap().createItem(materialString);
		} catch (IllegalArgumentException ex) {
			MythicLogger.errorConditionConfig(this, config, "'" + materialString + "' is not a valid material.");
		}
	}

	@Override
	public boolean check(AbstractEntity target) {
		if (!target.isPlayer()) {
			MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Target is not a player, returning false");
			return false;
		}

		Player player = BukkitAdapter.adapt(target.asPlayer());
		AbstractItemStack item;

		// Numeric slot text reads the inventory directly: "5" reads index 5, while 36 and above
		// read index 0 instead. Text such as "HAND" fails parsing and falls through to the named
		// equipment slot.
		try {
			var slot = Integer.parseInt(this.slot);
			item = (slot < 36) ? BukkitAdapter.adapt(player.getInventory().getItem(slot))
					: BukkitAdapter.adapt(player.getInventory().getItem(0));
		} catch (NumberFormatException ex) {
			item = EquipSlot.of(this.slot).get(target).orElse(null);
		}
		// An empty named slot yields null here, and the condition fails.
		if (item == null) {
			MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Item is null, returning false");
			return false;
		}

		return this.item != null && this.item.isSimilar(item);
	}
}
