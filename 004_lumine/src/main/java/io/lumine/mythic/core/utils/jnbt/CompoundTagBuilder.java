package io.lumine.mythic.core.utils.jnbt;

import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.uuid.DashedUUIDs;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A builder to create {@link CompoundTag} objects.
 */
public class CompoundTagBuilder {
    
    /**
     * Keys are unique, so putting a key twice replaces the earlier tag.
     */
    private final Map<String, Tag> entries;

    /**
     * Create a new builder.
     */
    CompoundTagBuilder() {
        this.entries = new HashMap<String, Tag>();
    }

    /**
     * Create a new builder backed by the given map.
     *
     * @param value the value
     */
    CompoundTagBuilder(Map<String, Tag> value) {
        checkNotNull(value);
        this.entries = value;
    }

    /**
     * Put a key-value pair into the compound tag.
     *
     * @param key the key
     * @param value the value
     * @return this object
     */
    public CompoundTagBuilder put(String key, Tag value) {
        checkNotNull(key);
        checkNotNull(value);
        entries.put(key, value);
        return this;
    }

    /**
     * Create a new byte array tag and insert it with the specified key.
     *
     * @param key the key
     * @param value the byte array value
     * @return this object
     */
    public CompoundTagBuilder putByteArray(String key, byte[] value) {
        return put(key, new ByteArrayTag(value));
    }

    /**
     * Create a new byte tag and insert it with the specified key.
     *
     * @param key the key
     * @param value the byte value
     * @return this object
     */
    public CompoundTagBuilder putByte(String key, byte value) {
        return put(key, new ByteTag(value));
    }
    
    /**
     * Create a new byte tag and insert it with the specified key.
     *
     * @param key the key
     * @param value the boolean value, stored as 1 or 0
     * @return this object
     */
    public CompoundTagBuilder putBoolean(String key, boolean value) {
        // NBT has no boolean type, so the value is stored as a byte: 1 for true, 0 for false.
        return putByte(key, (byte) (value ? 1 : 0));
    }

    /**
     * Create a new double tag and insert it with the specified key.
     *
     * @param key the key
     * @param value the double value
     * @return this object
     */
    public CompoundTagBuilder putDouble(String key, double value) {
        return put(key, new DoubleTag(value));
    }
    
    /**
     * Create a new placeholder double tag and insert it with the specified key.
     *
     * @param key the key
     * @param value the placeholder double value
     * @return this object
     */
    public CompoundTagBuilder putPlaceholderDouble(String key, PlaceholderDouble value) {
        return put(key, new PlaceholderDoubleTag(value));
    }
    
    /**
     * Works like putPlaceholderDouble, but wraps a PlaceholderFloat.
     */
    public CompoundTagBuilder putPlaceholderFloat(String key, PlaceholderFloat value) {
        return put(key, new PlaceholderFloatTag(value));
    }

    /**
     * Create a new float tag and insert it with the specified key.
     *
     * @param key the key
     * @param value the float value
     * @return this object
     */
    public CompoundTagBuilder putFloat(String key, float value) {
        return put(key, new FloatTag(value));
    }

    /**
     * Create a new int array tag and insert it with the specified key.
     *
     * @param key the key
     * @param value the int array value
     * @return this object
     */
    public CompoundTagBuilder putIntArray(String key, int[] value) {
        return put(key, new IntArrayTag(value));
    }

    /**
     * Create a new int tag and insert it with the specified key.
     *
     * @param key the key
     * @param value the int value
     * @return this object
     */
    public CompoundTagBuilder putInt(String key, int value) {
        return put(key, new IntTag(value));
    }
    
    /**
     * Works like putPlaceholderDouble, but wraps a PlaceholderInt.
     */
    public CompoundTagBuilder putPlaceholderInt(String key, PlaceholderInt value) {
        return put(key, new PlaceholderIntTag(value));
    }

    /**
     * Create a new long tag and insert it with the specified key.
     *
     * @param key the key
     * @param value the long value
     * @return this object
     */
    public CompoundTagBuilder putLong(String key, long value) {
        return put(key, new LongTag(value));
    }

    /**
     * Create a new short tag and insert it with the specified key.
     *
     * @param key the key
     * @param value the short value
     * @return this object
     */
    public CompoundTagBuilder putShort(String key, short value) {
        return put(key, new ShortTag(value));
    }

    /**
     * Create a new string tag and insert it with the specified key.
     *
     * @param key the key
     * @param value the string value
     * @return this object
     */
    public CompoundTagBuilder putString(String key, String value) {
        return put(key, new StringTag(value));
    }
    
    /**
     * Create a new placeholder string tag and insert it with the specified key.
     *
     * @param key the key
     * @param value the placeholder string value
     * @return this object
     */
    public CompoundTagBuilder putPlaceholderString(String key, PlaceholderString value) {
        return put(key, new PlaceholderStringTag(value));
    }
    
    
    /**
     * Builds a list of string tags in the list's iteration order. An empty list still produces a
     * list tag.
     */
    public CompoundTagBuilder putStringList(String key, List<String> value) {
    	ListTagBuilder builder = ListTagBuilder.create(StringTag.class);
    	value.forEach(e -> builder.add(new StringTag(e)));
    	return put(key, builder.build());
    }
    
	/**
	 * A UUID is stored as an int array, the form produced by DashedUUIDs.uuidToIntArray.
	 */
	public CompoundTagBuilder putUUID(String key, UUID uuid) {
		return putIntArray(key, DashedUUIDs.uuidToIntArray(uuid));
	}

    /**
     * Add all the values from the given map as entries in this compound tag.
     *
     * @param value the value
     * @return this object
     */
    public CompoundTagBuilder putAll(Map<String, ? extends Tag> value) {
        checkNotNull(value);
        for (Map.Entry<String, ? extends Tag> entry : value.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
        return this;
    }
    
    /**
     * Removing a key that is not present does nothing.
     */
    public CompoundTagBuilder remove(String key) {
    	 entries.remove(key);
    	 return this;
    }

    /**
     * Create a compound tag with the entries from this builder.
     *
     * @return a new compound tag
     */
    public CompoundTag build() {
        try {
        	// The entries are copied first, so building again later or modifying the builder does
        	// not affect a compound tag already built.
        	return MythicBukkit.inst().getVolatileCodeHandler().createCompoundTag(new HashMap<String, Tag>(entries));
        } catch (Exception | Error ex) {
        	MythicLogger.error("This version of Minecraft is not supported for NBT/Data");
			return null;
        }
    }

    /**
     * Create a new instance.
     *
     * @return a new builder
     */
    public static CompoundTagBuilder create() {
        return new CompoundTagBuilder();
    }
    
    /**
     * Throws a NullPointerException if the object is null.
     */
    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }
}
