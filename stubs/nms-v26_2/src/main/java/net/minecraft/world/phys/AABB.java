// Stand-in of the server's internals (v26_2).
package net.minecraft.world.phys;

public class AABB {
    /**
     * Null in this stub; the server returns a new, enlarged box.
     */
    public AABB inflate(double amount) { return null; }
    public AABB inflate(double x, double y, double z) { return null; }
    public boolean intersects(AABB other) { return false; }
}
