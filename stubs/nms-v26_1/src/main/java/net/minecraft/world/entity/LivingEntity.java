// Stand-in of the server's internals (v26_1).
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
    /**
     * Always false here.
     */
    public boolean canBeSeenByAnyone() { return false; }
    public boolean isDeadOrDying() { return false; }
}
