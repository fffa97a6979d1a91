package io.lumine.mythic.core.volatilecode.disabled;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.NBTSerializer;
import io.lumine.mythic.core.utils.jnbt.Tag;

import java.util.HashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Without the server's internals an item's or entity's NBT cannot be read, so the disabled
 * handlers keep the custom data they are given as JSON in the holder's persistent data
 * container, where it survives saving and reads back as it was written.
 */
final class DisabledNBTStore {

    /**
     * One fixed key per container; every read and write of custom NBT by the disabled handlers
     * goes through it.
     */
    private static final NamespacedKey KEY = NamespacedKey.fromString("mythicmobs:custom_nbt");
    /**
     * The serializer is registered for the whole Tag hierarchy, so every Tag subclass is written
     * and read back as a Tag.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeHierarchyAdapter(Tag.class, new NBTSerializer()).create();

    private DisabledNBTStore() {
    }

    /**
     * Never returns null: a null container, an absent or empty string, unparsable JSON, or a root
     * that is not a compound all give an empty compound.
     */
    static CompoundTag read(PersistentDataContainer container) {
        if (container == null) {
            return new CompoundTag(new HashMap<>());
        }
        String json = container.get(KEY, PersistentDataType.STRING);
        if (json == null || json.isEmpty()) {
            return new CompoundTag(new HashMap<>());
        }
        try {
            Tag tag = GSON.fromJson(json, Tag.class);
            return tag instanceof CompoundTag ? (CompoundTag) tag : new CompoundTag(new HashMap<>());
        } catch (RuntimeException ex) {
            return new CompoundTag(new HashMap<>());
        }
    }

    /**
     * A null container does nothing. A null or empty tag removes the key, so a later read gives an
     * empty compound either way.
     */
    static void write(PersistentDataContainer container, CompoundTag tag) {
        if (container == null) {
            return;
        }
        if (tag == null || tag.isEmpty()) {
            container.remove(KEY);
            return;
        }
        container.set(KEY, PersistentDataType.STRING, GSON.toJson(tag, Tag.class));
    }
}
