/*
 * Holds one float. The boxed Float from getValue is a Number, so CompoundTag.asInt and asDouble
 * and NBTSerializer treat it numerically.
 */
package io.lumine.mythic.core.utils.jnbt;

/**
 * A float.
 */
public final class FloatTag extends Tag {

    private final float value;

    public FloatTag(float value) {
        super();
        this.value = value;
    }

    @Override
    public Float getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "FloatTag(" + this.value + ")";
    }
}
