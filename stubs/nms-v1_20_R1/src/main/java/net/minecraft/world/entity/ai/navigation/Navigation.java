// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.Pathfinder;

public class Navigation extends NavigationAbstract {
    public Navigation(EntityInsentient mob, World level) {
        super(mob, level);
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) { return null; }

    public void b(boolean canOpenDoors) {
    }
}
