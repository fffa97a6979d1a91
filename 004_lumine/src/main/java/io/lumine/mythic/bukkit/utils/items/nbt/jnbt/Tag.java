package io.lumine.mythic.bukkit.utils.items.nbt.jnbt;

/**
 * One NBT tag: a value with a tag type. Tags are immutable.
 */
public abstract class Tag {

    /**
     * Each kind gives its own value; CompoundTag gives its map of named tags.
     */
    public abstract Object getValue();
}
