// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity;

public class EntityTypes {
    public static final EntityType<?> DOLPHIN = null;
    public static final EntityType<?> TEXT_DISPLAY = null;
}
