// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;

public class EntityPositionSource implements PositionSource {
    public EntityPositionSource(Entity entity, float yOffset) { }
}
