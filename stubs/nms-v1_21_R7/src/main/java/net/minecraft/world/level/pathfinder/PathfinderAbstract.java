// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;

public abstract class PathfinderAbstract {
    protected PathfindingContext b;
    public void a(ChunkCache arg0, EntityInsentient arg1) {
    }
    public boolean d() {
        return false;
    }
    public boolean e() {
        return false;
    }
    public boolean f() {
        return false;
    }
    public boolean g() {
        return false;
    }
    public void a(boolean arg0) {
    }
    public void b(boolean arg0) {
    }
    public void c(boolean arg0) {
    }
    public void d(boolean arg0) {
    }
}
