// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { }

    public enum Block {
        COLLIDER, OUTLINE
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY
    }
}
