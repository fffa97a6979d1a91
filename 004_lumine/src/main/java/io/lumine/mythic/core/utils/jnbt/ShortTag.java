/*
 * Holds one short. The boxed Short is a Number, which NBTSerializer writes as a JSON number and
 * reads back with getAsShort.
 */
package io.lumine.mythic.core.utils.jnbt;

/**
 * A short integer.
 */
public final class ShortTag extends Tag {

    private final short value;

    public ShortTag(short value) {
        super();
        this.value = value;
    }

    @Override
    public Short getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "ShortTag(" + this.value + ")";
    }
}
