// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public class IProjectile extends Entity {
    public Entity ah_() {
        return null;
    }
}
