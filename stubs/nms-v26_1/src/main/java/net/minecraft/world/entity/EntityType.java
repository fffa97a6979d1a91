// Stand-in of the server's internals (v26_1).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Constants are null, and create returns null instead of a new entity.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<?> ARMOR_STAND = null;
    public static final EntityType<?> BLOCK_DISPLAY = null;
    public static final EntityType<?> DOLPHIN = null;
    public static final EntityType<?> FALLING_BLOCK = null;
    public static final EntityType<?> ITEM = null;
    public static final EntityType<?> ITEM_DISPLAY = null;
    public static final EntityType<?> TEXT_DISPLAY = null;
    public static final EntityType<?> WARDEN = null;
    public T create(Level level, EntitySpawnReason reason) { return null; }
    public MobCategory getCategory() { return null; }
}
