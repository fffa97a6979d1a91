// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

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

    public boolean X_() {
        return false;
    }

    public boolean W_() {
        return false;
    }

    protected static int b(int ticks) {
        return 0;
    }

    public enum Type {
        a, b, c, d;
    }
}
