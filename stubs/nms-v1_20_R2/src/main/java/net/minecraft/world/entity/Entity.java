// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.entity;

import net.minecraft.world.level.LevelReader;

public abstract class Entity {

    /**
     * Every entity reports id 0 here.
     */
    public int getId() {
        return 0;
    }

    public LevelReader dL() {
        return null;
    }

    public double f(Entity other) {
        return 0;
    }

    public boolean bv() {
        return false;
    }

    public double dq() {
        return 0;
    }

    public double du() {
        return 0;
    }

    public double dw() {
        return 0;
    }
}
