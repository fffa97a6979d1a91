// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3D;

public class PositionMoveRotation {
    /**
     * Values are dropped here; the server's record keeps them.
     */
    public PositionMoveRotation(Vec3D position, Vec3D deltaMovement, float yRot, float xRot) { }
}
