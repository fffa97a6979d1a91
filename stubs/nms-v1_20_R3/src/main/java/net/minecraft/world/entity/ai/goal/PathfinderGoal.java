// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class PathfinderGoal {
    public boolean a() {
        return false;
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public boolean S_() {
        return false;
    }

    public boolean T_() {
        return false;
    }

    public void a(EnumSet<Type> flags) {
    }

    public enum Type {
        a, b, c, d
    }
}
