// Stand-in of the server's internals (v26_3).
package net.minecraft.world.entity.ai.control;

public class LookControl {
    public void setLookAt(double x, double y, double z) { }
}
