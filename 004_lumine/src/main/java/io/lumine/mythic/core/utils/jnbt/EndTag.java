package io.lumine.mythic.core.utils.jnbt;

/**
 * Marks the end of a compound; it has no value.
 */
public final class EndTag extends Tag {

    public EndTag() {
        super();
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public String toString() {
        return "EndTag";
    }
}
