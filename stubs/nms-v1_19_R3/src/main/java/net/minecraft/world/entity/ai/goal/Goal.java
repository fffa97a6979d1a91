// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * reducedTickDelay always 0; the server halves ticks.
 */
public abstract class Goal {

    public boolean a() {
        return false;
    }

    public boolean canUse() {
        return false;
    }

    public void setFlags(EnumSet<Flag> flags) {
    }

    public static int reducedTickDelay(int ticks) {
        return 0;
    }

    public enum Flag {
        MOVE,
        LOOK,
        JUMP
    }
}
