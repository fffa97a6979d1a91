/*
 * Serializes an item stack to a string with ItemVariable's helper. For a player with a slot
 * argument, it reads an equipment slot or an inventory index. For a dropped item entity, it reads
 * that entity's stack. Every other case gives the default material serialization. Slot text is
 * first tried as an EquipSlot name, and anything that maps to NONE is parsed as a numeric
 * inventory index.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.skills.variables.types.ItemVariable;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.Optional;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "item.itemstack",
        usedPlaceholderArguments = -1
)
public class EntityItemStackPlaceholder extends EntityScopedPlaceholder<String> implements StringPlaceholder {

    /**
     * The slot argument is at index 0. When it is absent, even a player skips the slot path.
     */
    private final ResolvedPlaceholderSegment<PlaceholderString> slot = getPlaceholderString(0);

    public EntityItemStackPlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);
        initializeMetaKeywords();
    }

    @Override
    public @Nullable String applyToScope(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        // The slot path needs both a slot argument and a player. A player without a slot argument
        // is checked as an item entity next and so gets the default serialization.
        if (slot.value() != null && entity.isPlayer()) {
            final String slot = this.slot.getOrDefault(placeholderContext, PlaceholderString::get, "0");
            final EquipSlot tempSlot = EquipSlot.of(slot);
            final ItemStack item;
            // Named slots resolve through EquipSlot.get. An empty result, or a stack that is not a
            // BukkitItemStack, returns the literal UNDEFINED instead of a serialization.
            if (tempSlot != EquipSlot.NONE) {
                Optional<AbstractItemStack> maybeNamedSlotItemStack = tempSlot.get(entity);
                if (maybeNamedSlotItemStack.isEmpty() || !(maybeNamedSlotItemStack.get() instanceof BukkitItemStack bukkitItemStack)) {
                    return "UNDEFINED";
                }
                item = bukkitItemStack.getItemStack();
            }
            else {
                // A slot name that is not a known EquipSlot must parse as an integer here, or
                // parseInt throws NumberFormatException.
                final int slotInt = Integer.parseInt(slot);
                final Player player = BukkitAdapter.adapt(entity.asPlayer());
                // Indexes of 41 or more are redirected to slot 0. For example, 45 reads slot 0,
                // while 40 reads slot 40.
                item = player.getInventory().getItem(slotInt < 41 ? slotInt : 0);
            }
            return ItemVariable.Utils.serializeRawToString(item);
        }
        else if (entity.getBukkitEntity() instanceof Item itemEntity) {
            return ItemVariable.Utils.serializeRawToString(itemEntity.getItemStack());
        }
        // Entities that are neither players with a slot argument nor dropped items all land here.
        return ItemVariable.Utils.getDefaultMaterialSerialized();
    }
}
