// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.phys;

public class Vec3 {
    public static Vec3 b;

    /**
     * Coordinates are ignored here; the server's vector stores them.
     */
    public Vec3(double x, double y, double z) {
    }
}
