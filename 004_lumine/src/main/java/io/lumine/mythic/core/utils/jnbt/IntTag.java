/*
 * Holds one int. Its boxed Integer counts as a Number, so NBTSerializer writes it as a JSON number
 * and CompoundTag.asDouble widens it.
 */
package io.lumine.mythic.core.utils.jnbt;

/**
 * An integer.
 */
public final class IntTag extends Tag {

    private final int value;

    public IntTag(int value) {
        super();
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "IntTag(" + this.value + ")";
    }
}
