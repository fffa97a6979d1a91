package io.lumine.mythic.bukkit.utils.version.wrappers;

import io.lumine.mythic.bukkit.utils.items.nbt.jnbt.CompoundTag;
import io.lumine.mythic.bukkit.utils.items.nbt.jnbt.Tag;

import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * Reads and writes the NBT compound of items; each server version supplies its own.
 */
public abstract class VersionItemHandler {

	/**
	 * Each server version's subclass decides how these map onto that version's item data.
	 */
	public abstract CompoundTag createCompoundTag(Map<String, Tag> value);

	public abstract CompoundTag getCompoundTag(ItemStack itemStack);

	/**
	 * Returns the item with the tag added; an implementation may change the given item in place.
	 */
	public abstract ItemStack addCompoundTag(ItemStack itemStack, String key, Tag value);

	public abstract ItemStack setCompoundTag(ItemStack itemStack, CompoundTag compoundTag);
}
