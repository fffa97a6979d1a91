// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity;

import net.minecraft.util.RandomSource;

public class EntityLiving extends Entity {
    public EntityLiving ew() {
        return null;
    }

    public int ey() {
        return 0;
    }

    public EntityLiving ez() {
        return null;
    }

    public int eA() {
        return 0;
    }

    public boolean eF() {
        return false;
    }

    public boolean eM() {
        return false;
    }

    public RandomSource ec() {
        return null;
    }
}
