// Stand-in of the server's internals (v26_3).
package net.minecraft.world.entity;

public class EntityTypes {
    public static final EntityType<?> ARMOR_STAND = null;
    public static final EntityType<?> BLOCK_DISPLAY = null;
    public static final EntityType<?> DOLPHIN = null;
    public static final EntityType<?> FALLING_BLOCK = null;
    public static final EntityType<?> ITEM = null;
    public static final EntityType<?> ITEM_DISPLAY = null;
    public static final EntityType<?> TEXT_DISPLAY = null;
}
