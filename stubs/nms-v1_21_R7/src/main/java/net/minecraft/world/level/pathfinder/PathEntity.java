// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3D;

public class PathEntity {
    /**
     * Ignores arguments; the real path stores nodes, target and reached flag.
     */
    public PathEntity(List<PathPoint> arg0, BlockPosition arg1, boolean arg2) {
    }
    public boolean a(PathEntity arg0) {
        return false;
    }
    public int f() {
        return 0;
    }
    public Vec3D a(Entity arg0) {
        return null;
    }
    public Vec3D a(Entity arg0, int arg1) {
        return null;
    }
    public int e() {
        return 0;
    }
    public void c(int arg0) {
    }
    public PathPoint h() {
        return null;
    }
    public void a() {
    }
}
