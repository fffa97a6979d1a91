// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;

import net.minecraft.world.entity.Mob;

public class BreakDoorGoal extends Goal {
    /**
     * Arguments are dropped here; the server's goal keeps them.
     */
    public BreakDoorGoal(Mob mob, Predicate<Object> difficulty) {
    }
}
