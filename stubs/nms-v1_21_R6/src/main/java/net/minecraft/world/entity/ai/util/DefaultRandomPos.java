// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.phys.Vec3D;

public class DefaultRandomPos {
    public static Vec3D a(EntityCreature arg0, int arg1, int arg2, Vec3D arg3) {
        return null;
    }
    public static Vec3D a(EntityCreature arg0, int arg1, int arg2, Vec3D arg3, double arg4) {
        return null;
    }
}
