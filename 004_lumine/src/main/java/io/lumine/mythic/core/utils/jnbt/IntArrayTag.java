/*
 * Holds an int array and rejects null at construction with a NullPointerException. The array is
 * stored and returned as given, without a copy. CompoundTag.getUUID reads exactly four of these
 * ints as a UUID.
 */
package io.lumine.mythic.core.utils.jnbt;

import java.util.Arrays;

/**
 * An int array; UUIDs are stored this way.
 */
public final class IntArrayTag extends Tag {

    private final int[] value;

    public IntArrayTag(int[] value) {
        super();
        if (value == null) {
            throw new NullPointerException();
        }
        this.value = value;
    }

    @Override
    public int[] getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "IntArrayTag" + Arrays.toString(this.value);
    }
}
