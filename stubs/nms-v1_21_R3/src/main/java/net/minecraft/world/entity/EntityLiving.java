// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.entity;

public abstract class EntityLiving extends Entity {
    public boolean cC() { return false; }
    public boolean eE() { return false; }
    public boolean ex() { return false; }
    public EntityLiving ep() { return null; }
    public int eq() { return 0; }
    public EntityLiving er() { return null; }
    public int es() { return 0; }
}
