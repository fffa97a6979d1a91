// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level.pathfinder;

public abstract class PathfinderAbstract {
    public void a(boolean canPassDoors) {
    }

    public void b(boolean canOpenDoors) {
    }

    public void c(boolean canFloat) {
    }

    public void d(boolean canWalkOverFences) {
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
}
