package io.lumine.mythic.core.utils.jnbt;

/**
 * A byte; NBT has no boolean, so booleans are stored as 1 or 0.
 */
public final class ByteTag extends Tag {

    private final byte value;

    public ByteTag(byte value) {
        super();
        this.value = value;
    }

    @Override
    public Byte getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "ByteTag(" + this.value + ")";
    }
}
