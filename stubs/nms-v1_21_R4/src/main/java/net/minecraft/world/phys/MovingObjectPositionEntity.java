// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class MovingObjectPositionEntity extends MovingObjectPosition {
    public Entity a() {
        return null;
    }
}
