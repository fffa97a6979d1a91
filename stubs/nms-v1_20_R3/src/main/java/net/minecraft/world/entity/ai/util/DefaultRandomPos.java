// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.phys.Vec3D;

public class DefaultRandomPos {
    public static Vec3D a(EntityCreature mob, int horizontalRange, int verticalRange, Vec3D avoid) {
        return null;
    }
}
