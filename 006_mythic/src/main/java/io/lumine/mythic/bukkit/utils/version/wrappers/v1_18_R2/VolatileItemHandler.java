/*
 * Reads and writes the NBT compound of Bukkit items by reaching the Minecraft ItemStack behind
 * CraftItemStack and converting compounds to and from VolatileCompoundTag. getCompoundTag and
 * setCompoundTag work on Minecraft copies, so the item passed in keeps its old data.
 * addCompoundTag instead edits the item's own backing stack in place.
 */
package io.lumine.mythic.bukkit.utils.version.wrappers.v1_18_R2;

import io.lumine.mythic.bukkit.utils.items.nbt.jnbt.CompoundTag;
import io.lumine.mythic.bukkit.utils.items.nbt.jnbt.Tag;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.bukkit.utils.version.wrappers.VersionItemHandler;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

public class VolatileItemHandler extends VersionItemHandler {
    /**
     * Reflective access to CraftItemStack's handle field, the Minecraft stack that the Bukkit item
     * wraps.
     */
    private Reflector refItemStack = new Reflector<>(CraftItemStack.class, "handle");

    @Override
    public CompoundTag createCompoundTag(Map<String, Tag> value) {
        return new VolatileCompoundTag(value);
    }

    // t() reads the item's NBT compound, c(...) replaces it
    @Override
    public CompoundTag getCompoundTag(ItemStack itemStack) {
        net.minecraft.world.item.ItemStack nmsItemStack = CraftItemStack.asNMSCopy(itemStack);
        // A stack without a compound yields an empty tag, never null, so callers can read from the
        // result directly.
        if (nmsItemStack != null && nmsItemStack.t() != null) {
            return VolatileCompoundTag.fromNMSTag(nmsItemStack.t());
        } else {
            return new VolatileCompoundTag(new HashMap<>());
        }
    }

    @Override
    public ItemStack addCompoundTag(ItemStack itemStack, String key, Tag value) {
        // Only a CraftItemStack works here, because a plain Bukkit ItemStack fails this cast with
        // ClassCastException.
        net.minecraft.world.item.ItemStack nmsItemStack = (net.minecraft.world.item.ItemStack) refItemStack.get((CraftItemStack) (Object) itemStack, "handle");
        net.minecraft.nbt.CompoundTag tag = nmsItemStack.t() != null ? nmsItemStack.t() : new net.minecraft.nbt.CompoundTag();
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
        // compoundTag must be a VolatileCompoundTag, such as one from createCompoundTag, or this
        // cast throws.
        nmsItemStack.c(((VolatileCompoundTag) compoundTag).toNMSTag());
        return CraftItemStack.asBukkitCopy(nmsItemStack);
    }

}
