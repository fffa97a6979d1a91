// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity;

import net.minecraft.util.RandomSource;

/**
 * Both checks false; dY() null.
 */
public class EntityLiving extends Entity {
    public boolean eA() {
        return false;
    }

    public boolean eH() {
        return false;
    }

    public RandomSource dY() {
        return null;
    }
}
