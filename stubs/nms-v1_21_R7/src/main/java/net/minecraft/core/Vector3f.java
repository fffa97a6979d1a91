// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.core;

public class Vector3f {
    public Vector3f(float arg0, float arg1, float arg2) {
    }
}
