package io.lumine.mythic.api.adapters;

/**
 * A filter over block types, as written in config (materials, block states, #tags).
 */
public abstract class AbstractBlockMatcher {

    /**
     * True when the block at the location passes the filter.
     */
    public abstract boolean matches(AbstractLocation location);

}
