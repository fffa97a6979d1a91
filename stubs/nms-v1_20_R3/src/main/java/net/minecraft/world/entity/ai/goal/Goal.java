// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal extends PathfinderGoal {
    public boolean canUse() {
        return false;
    }

    public void setFlags(EnumSet<Flag> flags) {
    }

    /**
     * Returns 0 here; the game halves ticks rounding up, so 5 gives 3.
     */
    protected static int reducedTickDelay(int ticks) {
        return 0;
    }

    public enum Flag {
        MOVE, JUMP
    }
}
