// Stand-in of the server's internals (v26_1).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class Projectile extends Entity {
    /**
     * Null here.
     */
    public Entity getOwner() { return null; }
}
