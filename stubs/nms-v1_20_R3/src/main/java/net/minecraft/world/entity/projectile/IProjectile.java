// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class IProjectile extends Entity {
    public Entity w() {
        return null;
    }
}
