// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class Projectile extends Entity {
    public Entity s() {
        return null;
    }
}
