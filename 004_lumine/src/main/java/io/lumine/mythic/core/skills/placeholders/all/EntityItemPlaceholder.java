/*
 * Returns the item stack of a dropped item entity, adapted to a BukkitItemStack. For a null entity
 * or any other kind of entity it returns an air stack.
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
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "item", description = "Returns the item entity's itemstack")
public class EntityItemPlaceholder extends EntityScopedPlaceholder<BukkitItemStack> implements ItemPlaceholder {
    /**
     * The air stack is built once when the class loads. Every fallback call returns this same
     * instance instead of creating a new stack.
     */
    private static final BukkitItemStack AIR = BukkitAdapter.adapt(new ItemStack(Material.AIR));

    public EntityItemPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable BukkitItemStack applyToScope(PlaceholderContext placeholderContext) {
        final AbstractEntity entity = getEntity.get(placeholderContext);
        // Null entities and entities that are not items both take the AIR fallback. For an item
        // entity, the entity's stack is adapted again on each call.
        if (entity != null && entity.getBukkitEntity() instanceof final Item itemEntity) return BukkitAdapter.adapt(itemEntity.getItemStack());
        return AIR;
    }
}
