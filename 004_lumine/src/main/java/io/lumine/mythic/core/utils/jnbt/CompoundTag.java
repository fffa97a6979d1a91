package io.lumine.mythic.core.utils.jnbt;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Named tags. A compound is immutable: changes go through createBuilder() or setValue, which give
 * a new compound. A version module may subclass it to carry the server's own compound.
 */
public class CompoundTag extends Tag {

    private final Map<String, Tag> value;

    public CompoundTag(Map<String, Tag> value) {
        super();
        this.value = Collections.unmodifiableMap(value == null ? new HashMap<>() : value);
    }

    /**
     * Builds a compound with the builder the consumer fills.
     */
    public static CompoundTag create(Consumer<CompoundTagBuilder> consumer) {
        CompoundTagBuilder builder = CompoundTagBuilder.create();
        consumer.accept(builder);
        return builder.build();
    }

    @Override
    public Map<String, Tag> getValue() {
        return value;
    }

    public boolean containsKey(String key) {
        return value.containsKey(key);
    }

    public boolean isEmpty() {
        return value.isEmpty();
    }

    /**
     * A new compound of this kind holding the given tags.
     */
    public CompoundTag setValue(Map<String, Tag> value) {
        return new CompoundTag(value);
    }

    /**
     * A builder starting with a copy of this compound's tags.
     */
    public CompoundTagBuilder createBuilder() {
        return new CompoundTagBuilder(new HashMap<>(value));
    }

    public Tag get(String key) {
        return value.get(key);
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public byte getByte(String key) {
        Tag tag = value.get(key);
        return tag instanceof ByteTag ? ((ByteTag) tag).getValue() : (byte) 0;
    }

    public byte[] getByteArray(String key) {
        Tag tag = value.get(key);
        return tag instanceof ByteArrayTag ? ((ByteArrayTag) tag).getValue() : new byte[0];
    }

    public short getShort(String key) {
        Tag tag = value.get(key);
        return tag instanceof ShortTag ? ((ShortTag) tag).getValue() : (short) 0;
    }

    public int getInt(String key) {
        Tag tag = value.get(key);
        return tag instanceof IntTag ? ((IntTag) tag).getValue() : 0;
    }

    public int[] getIntArray(String key) {
        Tag tag = value.get(key);
        return tag instanceof IntArrayTag ? ((IntArrayTag) tag).getValue() : new int[0];
    }

    public long getLong(String key) {
        Tag tag = value.get(key);
        return tag instanceof LongTag ? ((LongTag) tag).getValue() : 0L;
    }

    public float getFloat(String key) {
        Tag tag = value.get(key);
        return tag instanceof FloatTag ? ((FloatTag) tag).getValue() : 0F;
    }

    public double getDouble(String key) {
        Tag tag = value.get(key);
        return tag instanceof DoubleTag ? ((DoubleTag) tag).getValue() : 0D;
    }

    /**
     * Any numeric tag as a double; 0 for other tags.
     */
    public double asDouble(String key) {
        Tag tag = value.get(key);
        if (tag != null && tag.getValue() instanceof Number) {
            return ((Number) tag.getValue()).doubleValue();
        }
        return 0;
    }

    /**
     * Any numeric tag as an int; 0 for other tags.
     */
    public int asInt(String key) {
        Tag tag = value.get(key);
        if (tag != null && tag.getValue() instanceof Number) {
            return ((Number) tag.getValue()).intValue();
        }
        return 0;
    }

    /**
     * The string under the key, or null when the key holds no string.
     */
    public String getString(String key) {
        Tag tag = value.get(key);
        return tag instanceof StringTag ? ((StringTag) tag).getValue() : null;
    }

    public CompoundTag getCompound(String key) {
        Tag tag = value.get(key);
        return tag instanceof CompoundTag ? (CompoundTag) tag : new CompoundTag(new HashMap<>());
    }

    public List<Tag> getList(String key) {
        Tag tag = value.get(key);
        return tag instanceof ListTag ? ((ListTag) tag).getValue() : Collections.emptyList();
    }

    public ListTag getListTag(String key) {
        Tag tag = value.get(key);
        return tag instanceof ListTag ? (ListTag) tag : new ListTag(StringTag.class, Collections.emptyList());
    }

    /**
     * A UUID stored as an int array of four; null when there is none.
     */
    public UUID getUUID(String key) {
        int[] ints = getIntArray(key);
        if (ints.length != 4) {
            return null;
        }
        long most = ((long) ints[0] << 32) | (ints[1] & 0xFFFFFFFFL);
        long least = ((long) ints[2] << 32) | (ints[3] & 0xFFFFFFFFL);
        return new UUID(most, least);
    }

    @Override
    public String toString() {
        return "CompoundTag" + value;
    }
}
