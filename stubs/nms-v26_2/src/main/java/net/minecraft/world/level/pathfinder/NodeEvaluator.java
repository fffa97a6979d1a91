// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

/**
 * Setters are ignored and every getter returns false; prepare does nothing.
 */
public abstract class NodeEvaluator {
    protected PathfindingContext currentContext;
    public void prepare(PathNavigationRegion level, Mob mob) { }
    public boolean canPassDoors() { return false; }
    public boolean canOpenDoors() { return false; }
    public boolean canFloat() { return false; }
    public boolean canWalkOverFences() { return false; }
    public void setCanPassDoors(boolean canPassDoors) { }
    public void setCanOpenDoors(boolean canOpenDoors) { }
    public void setCanFloat(boolean canFloat) { }
    public void setCanWalkOverFences(boolean canWalkOverFences) { }
}
