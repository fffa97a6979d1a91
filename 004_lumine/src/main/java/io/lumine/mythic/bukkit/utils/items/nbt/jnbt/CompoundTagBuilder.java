package io.lumine.mythic.bukkit.utils.items.nbt.jnbt;

import java.util.Map;
import java.util.Objects;

/**
 * Collects tags for a new compound; build() makes it through the compound it started from.
 */
public class CompoundTagBuilder {

    private final CompoundTag base;
    private final Map<String, Tag> entries;

    CompoundTagBuilder(CompoundTag base, Map<String, Tag> entries) {
        this.base = base;
        this.entries = entries;
    }

    /**
     * Puts a tag under the key, replacing any tag already there.
     */
    public CompoundTagBuilder put(String key, Tag value) {
        this.entries.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
        return this;
    }

    public CompoundTag build() {
        return this.base.setValue(this.entries);
    }
}
