// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.world.phys;

public class Vec3 {

    public static final Vec3 b = null;

    /**
     * The coordinates are dropped here; the server's vector stores them.
     */
    public Vec3(double x, double y, double z) {
    }
}
