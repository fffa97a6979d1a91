// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class PathfinderGoal {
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
    public void a(EnumSet<PathfinderGoal.Type> arg0) {
    }
    protected static int b(int arg0) {
        return 0;
    }

    public enum Type {
        a, b, c, d;
    }
}
