// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.entity.ai.control;

public class LookControl {

    public void setLookAt(double x, double y, double z) {
    }
}
