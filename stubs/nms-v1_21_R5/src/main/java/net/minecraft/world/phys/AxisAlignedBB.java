// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.phys;

public class AxisAlignedBB {
    public AxisAlignedBB c(double x, double y, double z) {
        return null;
    }

    public AxisAlignedBB g(double value) {
        return null;
    }

    public boolean c(AxisAlignedBB other) {
        return false;
    }
}
