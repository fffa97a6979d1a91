// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.ai.goal;

import java.util.Set;

public class PathfinderGoalSelector {
    public void a(int priority, PathfinderGoal goal) {
    }

    public Set<PathfinderGoalWrapped> b() {
        return null;
    }
}
