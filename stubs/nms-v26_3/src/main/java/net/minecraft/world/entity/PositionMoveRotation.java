// Stand-in of the server's internals (v26_3).
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class PositionMoveRotation {
    public PositionMoveRotation(Vec3 position, Vec3 deltaMovement, float yRot, float xRot) { }
}
