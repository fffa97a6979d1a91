/*
 * Resolves target.item.itemstack to a serialized item stack. With a slot argument and a player
 * target, the slot text is resolved for that entity and read either as a named equipment slot or
 * as a numeric inventory index. Otherwise, the stack of a dropped item entity is serialized
 * directly. Anything else falls back to the default material's serialized form from ItemVariable.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.skills.variables.types.ItemVariable;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.Optional;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@MythicPlaceholder(placeholder = "target.item.itemstack")
public class TargetItemStackPlaceholder implements EntityPlaceholder {

    /**
     * Unparsed slot argument. It stays null when no argument is given, which sends every call down
     * the dropped-item path.
     */
    PlaceholderString slot;

    public TargetItemStackPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        if (args.length == 0) return;

        // Wrapping the argument in PlaceholderString lets the slot itself contain placeholders,
        // which are resolved against the target at apply time.
        this.slot = PlaceholderString.of(args[0]);
    }

    @Override
    public String apply(AbstractEntity entity, String args) {
        // get the item from a player's inventory based on slot
        if (this.slot != null && entity.isPlayer()) {
            String parsedSlot;
            if (this.slot != null) {
                parsedSlot = this.slot.get(entity);
            } else {
                parsedSlot = "0"; // default slot
            }

            ItemStack item;

            // Named slots are tried first. Text that EquipSlot does not recognise comes back as
            // NONE and is then treated as an inventory index.
            EquipSlot tempSlot = EquipSlot.of(parsedSlot);
            if (tempSlot != EquipSlot.NONE){
                Optional<AbstractItemStack> maybeNamedSlotItemStack = tempSlot.get(entity);
                // An empty slot, or one holding something other than a Bukkit item stack, reports
                // UNDEFINED rather than the default material.
                if (maybeNamedSlotItemStack.isEmpty() || !(maybeNamedSlotItemStack.get() instanceof BukkitItemStack bukkitItemStack)) {
                    return "UNDEFINED";
                } else {
                    item = bukkitItemStack.getItemStack();
                }
            } else {
                // A slot string that is neither a known equipment name nor an integer throws
                // NumberFormatException here.
                int slot = Integer.parseInt(parsedSlot);
                Player player = BukkitAdapter.adapt(entity.asPlayer());
                // Indices of 41 and above read slot 0 instead, so 45 reads slot 0 while 40 reads
                // slot 40. Negative indices are passed through unchanged.
                item = player.getInventory().getItem(slot < 41 ? slot : 0);
            }

            return ItemVariable.Utils.serializeRawToString(item);

        } else {
            // otherwise cast directly to an item
            if (entity.getBukkitEntity() instanceof Item itemEntity) {
                return ItemVariable.Utils.serializeRawToString(itemEntity.getItemStack());
            }
        }
        return ItemVariable.Utils.getDefaultMaterialSerialized();
    }
}
