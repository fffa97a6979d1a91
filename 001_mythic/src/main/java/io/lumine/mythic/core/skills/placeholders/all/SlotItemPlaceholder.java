/*
 * Resolves to the item an entity has in a named equipment slot or, for players only, in a numbered
 * inventory slot. The slot is taken from the first placeholder argument and resolved for each
 * context, and a shared air item stands in whenever nothing is found.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.ItemPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
		placeholder = "slot.item",
		description = "Returns the item in the entity's slot as an item (supports item meta keywords)",
		usedPlaceholderArguments = -1
)
public class SlotItemPlaceholder extends EntityScopedPlaceholder<BukkitItemStack> implements ItemPlaceholder {

	/**
	 * One shared air stack is the empty result for every fallback path, so callers get an item
	 * rather than null.
	 */
	private static final BukkitItemStack AIR = BukkitAdapter.adapt(new ItemStack(Material.AIR));

	private final ResolvedPlaceholderSegment<PlaceholderString> slot = getPlaceholderString(0);

	public SlotItemPlaceholder(EntityScopedPlaceholderArguments arguments) {
		super(arguments);
		initializeMetaKeywords();
	}

	@Override
	public @Nullable BukkitItemStack applyToScope(PlaceholderContext placeholderContext) {
		final var entity = getEntity.get(placeholderContext);
		if (entity == null) return AIR;

		// Without an argument the slot text defaults to "0".
		final var slot = this.slot.getOrDefault(placeholderContext, PlaceholderString::get, "0");

		final var equipSlot = EquipSlot.of(slot);
		// Named equipment slots are tried first, and an empty slot or an item not backed by
		// BukkitItemStack both give air.
		if (equipSlot != EquipSlot.NONE) {
			final var maybeItem = equipSlot.get(entity);
			if (maybeItem.isEmpty() || !(maybeItem.get() instanceof BukkitItemStack bukkitItemStack)) return AIR;
			return bukkitItemStack;
		} else if (entity.isPlayer()) {
			// Text that EquipSlot doesn't recognize is parsed as an inventory index, and
			// non-numeric text makes parseInt throw NumberFormatException.
			final var slotInt = Integer.parseInt(slot);
			final var player = BukkitAdapter.adapt(entity.asPlayer());
			final var inventory = player.getInventory();
			// Indexes of 41 or more are redirected to slot 0, so "45" reads slot 0 while "8" reads
			// slot 8.
			final var index = slotInt < 41 ? slotInt : 0;
			final var item = inventory.getItem(index);
			return item == null ? AIR : BukkitAdapter.adapt(item);
		}

		// Non-player entities support only named equipment slots.
		return AIR;
	}
}
