// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class IProjectile extends Entity {
    public Entity p() {
        return null;
    }
}
