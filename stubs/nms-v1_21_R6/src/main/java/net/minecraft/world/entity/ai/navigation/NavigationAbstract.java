// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderAbstract;
import net.minecraft.world.phys.Vec3D;

/**
 * Every method returns a fixed null or false or does nothing, and no field is set, so none of the
 * server's path logic runs here.
 */
public abstract class NavigationAbstract {
    protected EntityInsentient a;
    protected World b;
    protected PathEntity c;
    protected double d;
    protected int e;
    protected int f;
    protected Vec3D g;
    protected float l;
    protected PathfinderAbstract o;
    protected Pathfinder a(int arg0) {
        return null;
    }
    public void d() {
    }
    protected void k() {
    }
    public boolean a(PathEntity arg0, double arg1) {
        return false;
    }
    public boolean b(BlockPosition arg0) {
        return false;
    }
    protected Vec3D b() {
        return null;
    }
    protected void b(Vec3D arg0) {
    }
    protected boolean b(PathType arg0) {
        return false;
    }
    protected boolean a(Vec3D arg0, Vec3D arg1) {
        return false;
    }
    public PathfinderAbstract o() {
        return null;
    }
    public boolean l() {
        return false;
    }
    public boolean a(double arg0, double arg1, double arg2, double arg3) {
        return false;
    }
    public PathEntity a(double arg0, double arg1, double arg2, int arg3) {
        return null;
    }
    public void a(float arg0) {
    }
    public void b(float arg0) {
    }
}
