package io.lumine.mythic.core.mobs.ai;

/**
 * An adapter for a pathfinding goal
 */
public interface PathfinderAdapter {
	
	boolean isValid();
	
	/**
	 * Defaults to false, so a goal updates every tick only when it overrides this.
	 */
	default boolean requiresUpdateEveryTick() {
		return false;
	}
	
	// If true, this PathfinderAdapter may be interrupted
	default boolean isInterruptable() {
		return true;
	}
}
