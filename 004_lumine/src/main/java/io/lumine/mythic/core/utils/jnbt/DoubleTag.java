/*
 * Holds one double. getValue boxes it to Double, a Number, so CompoundTag.asDouble and
 * NBTSerializer handle it as numeric.
 */
package io.lumine.mythic.core.utils.jnbt;

/**
 * A double.
 */
public final class DoubleTag extends Tag {

    private final double value;

    public DoubleTag(double value) {
        super();
        this.value = value;
    }

    @Override
    public Double getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "DoubleTag(" + this.value + ")";
    }
}
