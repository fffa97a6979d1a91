// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.ai.control;

public class ControllerLook {
    public void a(double arg0, double arg1, double arg2) {
    }
}
