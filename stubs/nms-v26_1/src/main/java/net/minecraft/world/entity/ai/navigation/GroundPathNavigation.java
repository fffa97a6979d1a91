// Stand-in of the server's internals (v26_1).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { }
    /**
     * Does nothing here.
     */
    public void setCanOpenDoors(boolean canOpenDoors) { }
}
