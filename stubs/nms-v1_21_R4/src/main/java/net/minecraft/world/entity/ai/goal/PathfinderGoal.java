// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * Every boolean method returns false; others do nothing.
 */
public abstract class PathfinderGoal {
    public void a(EnumSet<Type> flags) {
    }

    public boolean b() {
        return false;
    }

    public boolean c() {
        return false;
    }

    public void d() {
    }

    public void e() {
    }

    public void a() {
    }

    public boolean W_() {
        return false;
    }

    public boolean V_() {
        return false;
    }

    public enum Type {
        a, b, c, d;
    }
}
