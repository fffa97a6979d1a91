// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.core;

public class Vector3f {
    public Vector3f(float x, float y, float z) {
    }
}
