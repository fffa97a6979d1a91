// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class PathfinderGoal {
    public abstract boolean a();

    public boolean b() { return false; }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public boolean J_() { return false; }

    public boolean K_() { return false; }

    public void a(EnumSet<Type> flags) {
    }

    protected static int b(int ticks) { return 0; }

    public enum Type {
        a, b, c, d
    }
}
