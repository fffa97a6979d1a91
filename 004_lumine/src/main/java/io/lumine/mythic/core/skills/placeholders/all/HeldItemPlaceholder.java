/*
 * Returns the item in the scoped entity's main hand as an item placeholder value, substituting a
 * shared air item whenever there is no entity, the entity is not living, or its hand is empty.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.ItemPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "held.item", description = "Returns the entity's held item")
public class HeldItemPlaceholder extends EntityScopedPlaceholder<BukkitItemStack> implements ItemPlaceholder {
    /**
     * One adapted air stack is built once and shared by every call that has nothing to return.
     */
    private static final BukkitItemStack AIR = BukkitAdapter.adapt(new ItemStack(Material.AIR));

    public HeldItemPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable BukkitItemStack applyToScope(PlaceholderContext placeholderContext) {
        AbstractEntity entity = this.getEntity.get(placeholderContext);
        // Only living entities have a main hand to read, so any other entity, or none, falls
        // through to air.
        if (entity != null && entity.isLiving()) {
            // The held item is cast to the Bukkit wrapper type the placeholder returns; an empty
            // hand becomes air.
            return entity.getItemMainHand().map(itemStack -> (BukkitItemStack) itemStack).orElse(AIR);
        } else {
            // we return the empty item here and don't use the normal default to enforce that the held item is never null
            return AIR;
        }
    }
}
