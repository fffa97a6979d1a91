// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;

public abstract class PathfinderAbstract {
    protected PathfindingContext b;
    public void a(ChunkCache level, EntityInsentient mob) { }
    public void a(boolean canPassDoors) { }
    public void b(boolean canOpenDoors) { }
    public void c(boolean canFloat) { }
    public void d(boolean canWalkOverFences) { }
    public boolean d() { return false; }
    public boolean e() { return false; }
    public boolean f() { return false; }
    public boolean g() { return false; }
}
