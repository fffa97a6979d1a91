/*
 * Moves NBT compounds between Bukkit items and VolatileCompoundTag by way of the Minecraft
 * ItemStack inside CraftItemStack. getCompoundTag and setCompoundTag copy first and leave the
 * argument as it was, whereas addCompoundTag writes to the item's backing stack directly.
 */
package io.lumine.mythic.bukkit.utils.version.wrappers.v1_20_R2;

import io.lumine.mythic.bukkit.utils.items.nbt.jnbt.CompoundTag;
import io.lumine.mythic.bukkit.utils.items.nbt.jnbt.Tag;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.bukkit.utils.version.wrappers.VersionItemHandler;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.craftbukkit.v1_20_R2.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

public class VolatileItemHandler extends VersionItemHandler {
	/**
	 * Reflective reader for CraftItemStack's handle field, giving addCompoundTag the item's own
	 * Minecraft stack.
	 */
	private Reflector refItemStack = new Reflector<>(CraftItemStack.class, "handle");

	@Override
	public CompoundTag createCompoundTag(Map<String, Tag> value) {
		return new VolatileCompoundTag(value);
	}

	// u() checks for an NBT compound, v() reads it, c(...) replaces it
	@Override
	public CompoundTag getCompoundTag(ItemStack itemStack) {
		net.minecraft.world.item.ItemStack nmsItemStack = CraftItemStack.asNMSCopy(itemStack);
		// Without a compound, u() is false and an empty VolatileCompoundTag is returned instead of
		// null.
		if (nmsItemStack != null && nmsItemStack.u()) {
			return VolatileCompoundTag.fromNMSTag(nmsItemStack.v());
		} else {
			return new VolatileCompoundTag(new HashMap<>());
		}
	}

	@Override
	public ItemStack addCompoundTag(ItemStack itemStack, String key, Tag value) {
		net.minecraft.world.item.ItemStack nmsItemStack = (net.minecraft.world.item.ItemStack) refItemStack.get((CraftItemStack) (Object) itemStack, "handle");
		// A missing compound is replaced by a new empty one, so an untagged item ends up holding
		// only the added key.
		net.minecraft.nbt.CompoundTag tag = nmsItemStack.u() ? nmsItemStack.v() : new net.minecraft.nbt.CompoundTag();
		CompoundTag compound = VolatileCompoundTag.fromNMSTag(tag)
				.createBuilder()
				.put(key, value)
				.build();
		nmsItemStack.c(((VolatileCompoundTag) compound).toNMSTag());
		return itemStack;
	}
	
	@Override
	public ItemStack setCompoundTag(ItemStack itemStack, CompoundTag compoundTag) {
		net.minecraft.world.item.ItemStack nmsItemStack = CraftItemStack.asNMSCopy(itemStack);
		// The argument must be a VolatileCompoundTag, and the returned item is a fresh copy
		// carrying it.
		nmsItemStack.c(((VolatileCompoundTag) compoundTag).toNMSTag());
		return CraftItemStack.asBukkitCopy(nmsItemStack);
	}
}
