// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.entity.ai.navigation;

public abstract class GroundPathNavigation extends PathNavigation {
    /**
     * Ignored here; the server's navigation stores the flag.
     */
    public void setCanOpenDoors(boolean canOpenDoors) {
    }
}
