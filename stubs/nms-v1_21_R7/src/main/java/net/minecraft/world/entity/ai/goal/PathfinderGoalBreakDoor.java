// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;
import net.minecraft.world.EnumDifficulty;
import net.minecraft.world.entity.EntityInsentient;

public class PathfinderGoalBreakDoor extends PathfinderGoal {
    /**
     * Drops both arguments; the real goal keeps them.
     */
    public PathfinderGoalBreakDoor(EntityInsentient arg0, Predicate<EnumDifficulty> arg1) {
    }
}
