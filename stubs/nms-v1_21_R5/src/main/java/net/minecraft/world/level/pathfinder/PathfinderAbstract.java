// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;

public abstract class PathfinderAbstract {
    protected PathfindingContext b;

    public void a(ChunkCache level, EntityInsentient mob) {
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

    public void a(boolean value) {
    }

    public void b(boolean value) {
    }

    public void c(boolean value) {
    }

    public void d(boolean value) {
    }
}
