// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.phys.Vec3D;

/**
 * Both a methods always return null here.
 */
public class DefaultRandomPos {
    public static Vec3D a(EntityCreature mob, int radius, int verticalDistance, Vec3D avoid) {
        return null;
    }

    public static Vec3D a(EntityCreature mob, int radius, int verticalDistance, Vec3D target, double amplifier) {
        return null;
    }
}
