/*
 * Holds a byte array, which may be null, exactly as given. The same array is stored and returned
 * without a copy, and toString prints its elements, for example "ByteArrayTag[1, 2]".
 */
package io.lumine.mythic.core.utils.jnbt;

import java.util.Arrays;

/**
 * A byte array.
 */
public final class ByteArrayTag extends Tag {

    private final byte[] value;

    public ByteArrayTag(byte[] value) {
        super();
        this.value = value;
    }

    @Override
    public byte[] getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "ByteArrayTag" + Arrays.toString(this.value);
    }
}
