// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.core;

public class Vector3f {
    public Vector3f(float x, float y, float z) {
    }
}
