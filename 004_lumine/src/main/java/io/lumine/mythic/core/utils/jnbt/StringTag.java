/*
 * Holds one string, which may be null. CompoundTag.getString returns it only when the entry is
 * this type.
 */
package io.lumine.mythic.core.utils.jnbt;

/**
 * A string.
 */
public final class StringTag extends Tag {

    private final String value;

    public StringTag(String value) {
        super();
        this.value = value;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "StringTag(" + this.value + ")";
    }
}
