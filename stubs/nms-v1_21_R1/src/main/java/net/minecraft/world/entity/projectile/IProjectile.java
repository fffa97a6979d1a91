// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class IProjectile extends Entity {
    public Entity s() { return null; }
}
