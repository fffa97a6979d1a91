// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3D;

public class PathEntity {
    /**
     * Drops the node list, target and flag, all of which the server's path keeps.
     */
    public PathEntity(List<PathPoint> nodes, BlockPosition target, boolean reached) {
    }

    public void a() {
    }

    public boolean a(PathEntity other) {
        return false;
    }

    public Vec3D a(Entity entity) {
        return null;
    }

    public Vec3D a(Entity entity, int index) {
        return null;
    }

    public int e() {
        return 0;
    }

    public int f() {
        return 0;
    }

    public void c(int index) {
    }

    public PathPoint h() {
        return null;
    }
}
