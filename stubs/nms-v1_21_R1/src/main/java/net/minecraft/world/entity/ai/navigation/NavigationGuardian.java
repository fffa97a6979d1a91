// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.Pathfinder;

/**
 * a(int) returns null here instead of the pathfinder the server builds.
 */
public class NavigationGuardian extends NavigationAbstract {
    public NavigationGuardian(EntityInsentient mob, World level) { }
    protected Pathfinder a(int maxVisitedNodes) { return null; }
}
