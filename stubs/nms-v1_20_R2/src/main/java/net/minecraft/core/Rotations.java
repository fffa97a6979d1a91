// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.core;

public class Rotations {

    /**
     * Drops the angles, unlike the server class, which keeps them.
     */
    public Rotations(float x, float y, float z) {
    }
}
