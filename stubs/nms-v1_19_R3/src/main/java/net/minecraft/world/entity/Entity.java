// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.world.entity;

import net.minecraft.world.level.LevelReader;

/**
 * Fixed zeros and false, unlike real entities.
 */
public abstract class Entity {

    public LevelReader H;

    public int af() {
        return 0;
    }

    public double f(Entity other) {
        return 0;
    }

    public boolean isAlive() {
        return false;
    }

    public double dl() {
        return 0;
    }

    public double dp() {
        return 0;
    }

    public double getZ() {
        return 0;
    }
}
