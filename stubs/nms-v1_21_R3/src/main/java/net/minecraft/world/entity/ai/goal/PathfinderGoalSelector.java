// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.entity.ai.goal;

import java.util.Set;

public class PathfinderGoalSelector {
    public Set<PathfinderGoalWrapped> b() { return null; }
}
