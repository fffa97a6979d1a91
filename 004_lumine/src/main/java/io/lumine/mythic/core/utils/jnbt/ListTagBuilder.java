/*
 * Gathers tags of one fixed class and produces an immutable ListTag. Each add checks the tag with
 * isInstance, so subclasses of the type pass. build copies the entries, so the builder stays
 * usable after it.
 */
package io.lumine.mythic.core.utils.jnbt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collects tags of one type into a ListTag.
 */
public class ListTagBuilder {

    private final Class<? extends Tag> type;
    private final List<Tag> entries;

    /**
     * Package-private; the public route is create or createWith. A null type is rejected here.
     */
    ListTagBuilder(Class<? extends Tag> type) {
        if (type == null) {
            throw new NullPointerException();
        }
        this.type = type;
        this.entries = new ArrayList<>();
    }

    /**
     * Adds a tag; it must have the list's type.
     */
    public ListTagBuilder add(Tag value) {
        if (value == null) {
            throw new NullPointerException();
        }
        // isInstance rather than an exact class match: a CompoundTag subclass may enter a
        // CompoundTag list.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException(value.getClass().getCanonicalName() + " is not of expected type " + type.getCanonicalName());
        }
        entries.add(value);
        return this;
    }

    public ListTagBuilder addAll(Collection<? extends Tag> value) {
        for (Tag v : value) {
            // Adds one tag at a time, so a bad tag midway throws after the earlier tags are
            // already added.
            add(v);
        }
        return this;
    }

    public ListTag build() {
        // A fresh copy, so later adds to this builder do not reach lists already built.
        return new ListTag(type, new ArrayList<>(entries));
    }

    public static ListTagBuilder create(Class<? extends Tag> type) {
        return new ListTagBuilder(type);
    }

    /**
     * A builder holding the tags, typed after the first; all must share its type.
     */
    @SafeVarargs
    public static <T extends Tag> ListTagBuilder createWith(T... entries) {
        // The type is the first entry's runtime class. For example, createWith(new IntTag(1), new
        // StringTag("a")) throws IllegalArgumentException, because StringTag is not an IntTag.
        Class<? extends Tag> type = null;
        for (T entry : entries) {
            if (type == null) {
                type = entry.getClass();
            } else if (!type.isInstance(entry)) {
                throw new IllegalArgumentException("An array of different tag types was provided");
            }
        }
        if (type == null) {
            // No entries leaves no class to infer, so an empty builder is typed as StringTag.
            type = StringTag.class;
        }
        ListTagBuilder builder = new ListTagBuilder(type);
        for (T entry : entries) {
            builder.add(entry);
        }
        return builder;
    }
}
