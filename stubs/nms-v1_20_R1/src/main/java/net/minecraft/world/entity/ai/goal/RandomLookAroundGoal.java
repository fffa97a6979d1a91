// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityInsentient;

public class RandomLookAroundGoal extends PathfinderGoal {
    public RandomLookAroundGoal(EntityInsentient mob) {
    }

    @Override
    public boolean a() { return false; }
}
