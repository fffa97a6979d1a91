// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity;

import net.minecraft.util.RandomSource;

/**
 * Fixed false or null results here, not the live entity state the server returns.
 */
public abstract class EntityLiving extends Entity {
    public boolean cP() {
        return false;
    }
    public boolean eO() {
        return false;
    }
    public boolean eV() {
        return false;
    }
    public RandomSource ek() {
        return null;
    }
}
