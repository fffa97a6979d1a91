// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity;

/**
 * Every method gives a fixed false, null or 0 rather than the living entity's real values.
 */
public abstract class EntityLiving extends Entity {
    public boolean cv() { return false; }
    public boolean ex() { return false; }
    public boolean eq() { return false; }
    public EntityLiving ei() { return null; }
    public int ej() { return 0; }
    public EntityLiving ek() { return null; }
    public int el() { return 0; }
}
