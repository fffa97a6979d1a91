// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity;

public abstract class EntityLiving extends Entity {
    public boolean co() { return false; }

    public boolean el() { return false; }

    public boolean es() { return false; }
}
