// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.phys;

public class Vec3D {
    public static Vec3D c_2;
    public double d;
    public double e;
    public double f;

    /**
     * The constructor keeps none of its coordinates, unlike the server's Vec3D, which stores them.
     */
    public Vec3D(double x, double y, double z) {
    }

    public boolean a(Vec3D other, double distance) {
        return false;
    }

    public Vec3D d(Vec3D other) {
        return null;
    }

    public double b(Vec3D other) {
        return 0.0D;
    }
}
