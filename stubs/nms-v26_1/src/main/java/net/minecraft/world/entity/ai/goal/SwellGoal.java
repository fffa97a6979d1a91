// Stand-in of the server's internals (v26_1).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.Creeper;

public class SwellGoal extends Goal {
    /**
     * Ignores the creeper.
     */
    public SwellGoal(Creeper creeper) { }
}
