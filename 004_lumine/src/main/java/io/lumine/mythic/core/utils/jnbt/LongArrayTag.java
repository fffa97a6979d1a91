/*
 * Holds a long array and rejects null with a NullPointerException. The array itself is kept and
 * returned, not copied.
 */
package io.lumine.mythic.core.utils.jnbt;

import java.util.Arrays;

/**
 * A long array.
 */
public final class LongArrayTag extends Tag {

    private final long[] value;

    public LongArrayTag(long[] value) {
        super();
        if (value == null) {
            throw new NullPointerException();
        }
        this.value = value;
    }

    @Override
    public long[] getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "LongArrayTag" + Arrays.toString(this.value);
    }
}
