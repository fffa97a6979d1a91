// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.ai.control;

public class ControllerLook {
    public void a(double x, double y, double z) { }
}
