// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3D;

public class RayTrace {
    /**
     * Keeps none of its arguments, which the server's class stores for the trace.
     */
    public RayTrace(Vec3D from, Vec3D to, BlockCollisionOption block, FluidCollisionOption fluid, Entity entity) {
    }

    public enum BlockCollisionOption {
        a, b;
    }

    public enum FluidCollisionOption {
        a, b, c;
    }
}
