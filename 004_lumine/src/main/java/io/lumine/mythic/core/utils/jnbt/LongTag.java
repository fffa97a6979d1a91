/*
 * Holds one long. The boxed Long is a Number, so serialization writes it as a JSON number.
 */
package io.lumine.mythic.core.utils.jnbt;

/**
 * A long integer.
 */
public final class LongTag extends Tag {

    private final long value;

    public LongTag(long value) {
        super();
        this.value = value;
    }

    @Override
    public Long getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "LongTag(" + this.value + ")";
    }
}
