// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.Pathfinder;

public class Navigation extends NavigationAbstract {
    /**
     * In this stub, the constructor ignores the mob and level, unlike the server's, which keeps
     * both.
     */
    public Navigation(EntityInsentient mob, World level) { }
    protected Pathfinder a(int maxVisitedNodes) { return null; }
}
