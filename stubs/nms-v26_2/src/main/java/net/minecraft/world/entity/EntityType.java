// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public T create(Level level, EntitySpawnReason reason) { return null; }
}
