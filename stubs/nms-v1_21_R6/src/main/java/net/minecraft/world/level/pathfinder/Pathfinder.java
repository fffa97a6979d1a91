// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.level.pathfinder;

import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;

public class Pathfinder {
    public Pathfinder(PathfinderAbstract arg0, int arg1) {
    }
    public final PathfinderAbstract d = null;
    public void a(int arg0) {
    }
    public void a(BooleanSupplier arg0) {
    }
    public PathEntity a(ChunkCache arg0, EntityInsentient arg1, Set<BlockPosition> arg2, float arg3, int arg4, float arg5) {
        return null;
    }
}
