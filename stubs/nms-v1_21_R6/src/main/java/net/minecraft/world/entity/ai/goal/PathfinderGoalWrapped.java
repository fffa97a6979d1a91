// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.ai.goal;

public class PathfinderGoalWrapped extends PathfinderGoal {
    public PathfinderGoal k() {
        return null;
    }
}
