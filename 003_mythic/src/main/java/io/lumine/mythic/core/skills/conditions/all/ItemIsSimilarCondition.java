/*
 * Checks whether an item held by a player target is similar to a configured item. The constructor
 * stores the slot text and builds the reference item once. Each check then resolves the slot: a
 * numbered inventory slot when the text parses as an integer, and a named equipment slot
 * otherwise. An empty slot is replaced by an air item before the comparison, and non-player
 * targets always fail. If the configured item could not be built, every check returns false.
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

import org.bukkit.Material;
import org.bukkit.entity.Player;

@MythicCondition(
	author = "Dalton",
	name = "itemissimilar",
	aliases = {"issimilar", "similarto"},
	description = "Checks if the ItemStack is similar")
public class ItemIsSimilarCondition extends SkillCondition implements IEntityCondition {

    @MythicField(
        name = "slot",
        aliases = {"s"},
        description = "The slot to check.\n" +
            "Valid Slots are:\n" +
            "- HAND, OFFHAND, HEAD, CHEST, LEGS, FEET\n" +
            "- 0 - 36\n",
        defValue = "HAND"
    )
    private final String slot;

    @MythicField(
        name = "item",
        aliases = {"i", "material", "m", "mm", "mythicitem"},
        description = "The item/material to check for",
        defValue = "DIRT"
    )
    private AbstractItemStack item;

    public ItemIsSimilarCondition(String line, MythicLineConfig config) {
        super(line);
        this.slot = config.getString(new String[]{"slot", "s"}, "HAND");
        String materialString = config.getString(new String[]{"item", "i", "material", "m", "mm", "mythicitem"}, "DIRT");
        try {
            // A failure here is logged and leaves item null, rather than stopping the condition
            // from being created.
            this.item = this.getPlugin().getBootstrap().createItem(materialString);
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
        try {
            int slot = Integer.parseInt(this.slot);
            // numeric slots of 36 and above fall back to slot 0
            item = ((slot < 36) ? BukkitAdapter.adapt(player.getInventory().getItem(slot)) : BukkitAdapter.adapt(player.getInventory().getItem(0)));
        } catch (NumberFormatException ex) {
            // Non-numeric text such as HEAD goes to the equipment slot lookup, whereas a value of
            // "5" reads inventory slot 5.
            item = EquipSlot.of(this.slot).get(target).orElse(null);
        }
        if (item == null) {
            item = BukkitAdapter.adapt(Material.AIR);
        }
        // The comparison runs from the configured item to the slot item, so an empty slot only
        // matches when the configured item is similar to air.
        return this.item != null && this.item.isSimilar(item);
    }
}
