// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
    public boolean eB() {
        return false;
    }
}
