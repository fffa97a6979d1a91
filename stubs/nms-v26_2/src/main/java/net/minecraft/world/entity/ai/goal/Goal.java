// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public boolean canUse() { return false; }
    /**
     * Returns false; the server's default returns canUse().
     */
    public boolean canContinueToUse() { return false; }
    public void start() { }
    public void stop() { }
    public boolean requiresUpdateEveryTick() { return false; }
    public void tick() { }
    public void setFlags(EnumSet<Flag> flags) { }

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET
    }
}
