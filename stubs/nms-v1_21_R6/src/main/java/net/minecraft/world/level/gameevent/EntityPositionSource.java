// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;

public class EntityPositionSource implements PositionSource {
    public EntityPositionSource(Entity arg0, float arg1) {
    }
}
