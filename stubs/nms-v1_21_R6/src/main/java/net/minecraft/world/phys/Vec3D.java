// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.phys;

public class Vec3D {
    public Vec3D(double arg0, double arg1, double arg2) {
    }
    public static final Vec3D c_2 = null;
    public final double g;
    {
        g = 0.0D;
    }
    public final double h;
    {
        h = 0.0D;
    }
    public final double i;
    {
        i = 0.0D;
    }
    public boolean a(Vec3D arg0, double arg1) {
        return false;
    }
    public Vec3D d(Vec3D arg0) {
        return null;
    }
    public double b(Vec3D arg0) {
        return 0.0D;
    }
}
