// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.phys;

public class AxisAlignedBB {
    public AxisAlignedBB g(double arg0) {
        return null;
    }
    public AxisAlignedBB c(double arg0, double arg1, double arg2) {
        return null;
    }
    public boolean c(AxisAlignedBB arg0) {
        return false;
    }
}
