// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.entity.ai.navigation;

public class GroundPathNavigation extends PathNavigation {

    public void setCanOpenDoors(boolean canOpenDoors) {
    }
}
