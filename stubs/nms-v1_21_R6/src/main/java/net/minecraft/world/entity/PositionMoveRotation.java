// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3D;

public class PositionMoveRotation {
    public PositionMoveRotation(Vec3D arg0, Vec3D arg1, float arg2, float arg3) {
    }
}
