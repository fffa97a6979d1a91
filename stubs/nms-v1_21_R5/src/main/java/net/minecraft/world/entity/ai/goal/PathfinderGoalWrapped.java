// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.ai.goal;

public class PathfinderGoalWrapped {
    public PathfinderGoal k() {
        return null;
    }

    public boolean h() {
        return false;
    }

    public void e() {
    }
}
