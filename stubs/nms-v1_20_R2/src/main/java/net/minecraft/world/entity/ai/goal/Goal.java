// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * setFlags discards flags here; the server's Goal stores them.
 */
public abstract class Goal {

    public boolean a() {
        return false;
    }

    public boolean canUse() {
        return false;
    }

    public boolean canContinueToUse() {
        return false;
    }

    public void start() {
    }

    public void stop() {
    }

    public void tick() {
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
