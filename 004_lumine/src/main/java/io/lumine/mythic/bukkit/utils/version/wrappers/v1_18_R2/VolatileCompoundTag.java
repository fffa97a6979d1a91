package io.lumine.mythic.bukkit.utils.version.wrappers.v1_18_R2;

import io.lumine.mythic.bukkit.utils.items.nbt.jnbt.CompoundTag;
import io.lumine.mythic.bukkit.utils.items.nbt.jnbt.Tag;

import java.util.HashMap;
import java.util.Map;

/**
 * A compound of this server version: converts to and from the server's own NBT compound. Nested
 * compounds become compounds of this kind; every other value keeps the server's tag, wrapped.
 */
public class VolatileCompoundTag extends CompoundTag {

    public VolatileCompoundTag(Map<String, Tag> value) {
        super(value);
    }

    /**
     * Returns a new compound of this kind and leaves this one unchanged.
     */
    @Override
    public VolatileCompoundTag setValue(Map<String, Tag> value) {
        return new VolatileCompoundTag(value);
    }

    public static VolatileCompoundTag fromNMSTag(net.minecraft.nbt.CompoundTag tag) {
        Map<String, Tag> values = new HashMap<>();
        // Values go into a HashMap, so the server's key order is not kept.
        for (String key : tag.getAllKeys()) {
            net.minecraft.nbt.Tag value = tag.get(key);
            // Nested compounds are converted recursively. Any other value wraps the very object
            // tag.get returned, with no copy.
            values.put(key, value instanceof net.minecraft.nbt.CompoundTag compound ? fromNMSTag(compound) : new NMSTag(value));
        }
        return new VolatileCompoundTag(values);
    }

    /**
     * A new server compound holding these tags.
     */
    public net.minecraft.nbt.CompoundTag toNMSTag() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        for (Map.Entry<String, Tag> entry : getValue().entrySet()) {
            // toNMS returns the wrapped server tag itself, so writing one compound into two items
            // makes them share its value tags.
            tag.put(entry.getKey(), toNMS(entry.getValue()));
        }
        return tag;
    }

    /**
     * Throws IllegalArgumentException for a tag kind that has no server form here.
     */
    private static net.minecraft.nbt.Tag toNMS(Tag tag) {
        if (tag instanceof VolatileCompoundTag compound) {
            return compound.toNMSTag();
        }
        if (tag instanceof CompoundTag compound) {
            // A plain CompoundTag passes through a temporary compound of this kind, so its nested
            // values get the same handling.
            return new VolatileCompoundTag(compound.getValue()).toNMSTag();
        }
        if (tag instanceof NMSTag nms) {
            return nms.getValue();
        }
        // One unsupported value aborts the whole toNMSTag call, not just its own key.
        throw new IllegalArgumentException("No server NBT form for " + tag.getClass().getName());
    }

    /**
     * A value read from the server's compound, kept as the server's tag so it is written back
     * unchanged.
     */
    public static class NMSTag extends Tag {

        private final net.minecraft.nbt.Tag value;

        public NMSTag(net.minecraft.nbt.Tag value) {
            this.value = value;
        }

        @Override
        public net.minecraft.nbt.Tag getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
}
