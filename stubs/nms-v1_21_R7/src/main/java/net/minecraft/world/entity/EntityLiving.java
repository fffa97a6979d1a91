// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity;

import net.minecraft.util.RandomSource;

public abstract class EntityLiving extends Entity {
    public boolean cU() {
        return false;
    }
    public boolean eT() {
        return false;
    }
    public boolean fa() {
        return false;
    }
    public EntityLiving eK() {
        return null;
    }
    public int eM() {
        return 0;
    }
    public EntityLiving eN() {
        return null;
    }
    public int eO() {
        return 0;
    }
    public RandomSource ep() {
        return null;
    }
}
