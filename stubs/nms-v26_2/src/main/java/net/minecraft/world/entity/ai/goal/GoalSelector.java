// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.ai.goal;

import java.util.Set;

public class GoalSelector {
    public Set<WrappedGoal> getAvailableGoals() { return null; }
}
