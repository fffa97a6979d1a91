// Stand-in of the server's internals (v26_1).
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    /**
     * Null here.
     */
    public Goal getGoal() { return null; }
}
