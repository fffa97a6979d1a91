// Stand-in of the server's internals (v26_3).
package net.minecraft.world.phys;

/**
 * ZERO is null and the fields stay 0 whatever is passed; subtract gives null, unlike the server's
 * vector.
 */
public class Vec3 {
    public static final Vec3 ZERO = null;
    public double x;
    public double y;
    public double z;
    public Vec3(double x, double y, double z) { }
    public Vec3 subtract(Vec3 other) { return null; }
    public double dot(Vec3 other) { return 0.0D; }
    public boolean closerThan(Vec3 other, double distance) { return false; }
}
