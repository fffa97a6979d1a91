// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    /**
     * Always null; the server returns any position found.
     */
    public static Vec3 getPosTowards(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 towards,
                                     double maxAngle) {
        return null;
    }
}
