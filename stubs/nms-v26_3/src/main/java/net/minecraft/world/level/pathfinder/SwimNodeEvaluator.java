// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level.pathfinder;

public class SwimNodeEvaluator extends NodeEvaluator {
    /**
     * allowBreaching is ignored in this stub; the server's evaluator keeps it.
     */
    public SwimNodeEvaluator(boolean allowBreaching) { }
}
