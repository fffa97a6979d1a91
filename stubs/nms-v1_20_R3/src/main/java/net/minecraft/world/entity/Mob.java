// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity;

public abstract class Mob extends EntityLiving {
    public boolean aZ() {
        return false;
    }
}
