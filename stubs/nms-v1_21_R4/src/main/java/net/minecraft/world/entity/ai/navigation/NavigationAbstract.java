// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderAbstract;
import net.minecraft.world.phys.Vec3D;

/**
 * Constructor stores neither mob nor level, so every field stays null or 0; every query returns
 * null or false and each void method does nothing, unlike the server's pathing.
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

    public NavigationAbstract(EntityInsentient mob, World level) {
    }

    protected Pathfinder a(int maxVisitedNodes) {
        return null;
    }

    public void c() {
    }

    public boolean a(PathEntity path, double speedModifier) {
        return false;
    }

    public boolean a(Entity entity, double speedModifier) {
        return false;
    }

    public boolean a(double x, double y, double z, double speedModifier) {
        return false;
    }

    public PathEntity a(double x, double y, double z, int accuracy) {
        return null;
    }

    protected void j() {
    }

    public boolean b(BlockPosition pos) {
        return false;
    }

    protected Vec3D b() {
        return null;
    }

    protected void b(Vec3D position) {
    }

    protected boolean a(Vec3D from, Vec3D to) {
        return false;
    }

    protected boolean b(PathType type) {
        return false;
    }

    public PathfinderAbstract n() {
        return null;
    }

    public void a(float value) {
    }

    public void b(float value) {
    }

    public void m() {
    }

    public boolean k() {
        return false;
    }
}
