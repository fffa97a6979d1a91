// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.phys;

public class Vec3 {
    public double c;
    public double d;
    public double e;
}
