package io.lumine.mythic.core.utils.jnbt;

/**
 * One NBT tag: a value of one of the NBT types. Tags are immutable.
 */
public abstract class Tag {

    /**
     * Gets the value of this tag.
     *
     * @return the value
     */
    public abstract Object getValue();

}
