/*
 * Holds an ordered list of tags together with the element class recorded for them. The constructor
 * snapshots the given list into an unmodifiable copy. The index getters go through getIfExists and
 * fall back to neutral defaults instead of throwing.
 */
package io.lumine.mythic.core.utils.jnbt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of tags that all have the same type.
 */
public final class ListTag extends Tag {

    private final Class<? extends Tag> type;
    private final List<Tag> value;

    public ListTag(Class<? extends Tag> type, List<? extends Tag> value) {
        super();
        if (value == null) {
            throw new NullPointerException();
        }
        this.type = type;
        // Copying before wrapping means later changes to the caller's list never show through this
        // tag.
        this.value = Collections.unmodifiableList(new ArrayList<>(value));
    }

    public Class<? extends Tag> getType() {
        return type;
    }

    @Override
    public List<Tag> getValue() {
        return value;
    }

    /**
     * A new list of this type holding the given tags.
     */
    public ListTag setValue(List<Tag> list) {
        // Keeps this list's recorded type, so the new list is typed like the old one whatever the
        // new entries are.
        return new ListTag(getType(), list);
    }

    public Tag getIfExists(int index) {
        // An out-of-range index, negative or at least size, gives null instead of an
        // IndexOutOfBoundsException; the typed getters below rely on this.
        if (index < 0 || index >= value.size()) {
            return null;
        }
        return value.get(index);
    }

    public int size() {
        return value.size();
    }

    public CompoundTag getCompound(int index) {
        Tag tag = getIfExists(index);
        // A missing index or a non-compound entry gives a fresh empty compound, so chained reads
        // never see null.
        return tag instanceof CompoundTag ? (CompoundTag) tag : CompoundTagBuilder.create().build();
    }

    public String getString(int index) {
        Tag tag = getIfExists(index);
        // Returns an empty string here, whereas CompoundTag.getString returns null for a missing
        // key.
        return tag instanceof StringTag ? ((StringTag) tag).getValue() : "";
    }

    public int getInt(int index) {
        Tag tag = getIfExists(index);
        return tag instanceof IntTag ? ((IntTag) tag).getValue() : 0;
    }

    public double getDouble(int index) {
        Tag tag = getIfExists(index);
        return tag instanceof DoubleTag ? ((DoubleTag) tag).getValue() : 0;
    }

    @Override
    public String toString() {
        // A null type prints as "?", for example "ListTag(?)[]".
        return "ListTag(" + (type == null ? "?" : type.getSimpleName()) + ")" + value;
    }
}
