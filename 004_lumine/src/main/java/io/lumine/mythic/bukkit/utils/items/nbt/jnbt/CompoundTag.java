package io.lumine.mythic.bukkit.utils.items.nbt.jnbt;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An NBT compound: named tags. Changes go through createBuilder(), which gives a new compound of
 * the same kind through setValue, so a version-specific subclass only overrides setValue.
 */
public class CompoundTag extends Tag {

    private final Map<String, Tag> value;

    public CompoundTag(Map<String, Tag> value) {
        // A read-only view. Changes the caller makes to the passed map later still show through.
        this.value = Collections.unmodifiableMap(value);
    }

    @Override
    public Map<String, Tag> getValue() {
        return this.value;
    }

    public boolean containsKey(String key) {
        return this.value.containsKey(key);
    }

    /**
     * A new compound of this kind holding the given tags.
     */
    public CompoundTag setValue(Map<String, Tag> value) {
        // Subclasses override this so that builders produce compounds of their own kind.
        return new CompoundTag(value);
    }

    /**
     * A builder starting with a copy of this compound's tags.
     */
    public CompoundTagBuilder createBuilder() {
        // A mutable copy, so puts on the builder never reach this compound.
        return new CompoundTagBuilder(this, new HashMap<>(this.value));
    }

    @Override
    public String toString() {
        return "CompoundTag" + this.value;
    }
}
