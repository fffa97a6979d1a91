// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.phys;

public class Vec3 {

    /**
     * Null here, while the server's ZERO is the vector (0, 0, 0).
     */
    public static final Vec3 ZERO = null;

    public Vec3(double x, double y, double z) {
    }
}
