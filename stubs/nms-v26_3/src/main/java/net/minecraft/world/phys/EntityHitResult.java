// Stand-in of the server's internals (v26_3).
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    /**
     * Always null in this stub; the server returns the entity that was hit.
     */
    public Entity getEntity() { return null; }
}
