// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.phys;

public class AxisAlignedBB {
    public AxisAlignedBB g(double amount) { return null; }

    public AxisAlignedBB c(double x, double y, double z) { return null; }

    public boolean c(AxisAlignedBB other) { return false; }
}
