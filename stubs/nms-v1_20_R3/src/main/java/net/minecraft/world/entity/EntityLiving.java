// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity;

public abstract class EntityLiving extends Entity {
    public boolean ep() {
        return false;
    }

    public boolean cr() {
        return false;
    }

    public boolean ew() {
        return false;
    }
}
