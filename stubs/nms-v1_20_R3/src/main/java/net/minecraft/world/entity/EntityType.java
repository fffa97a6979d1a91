// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity;

public class EntityType {
    public static EntityType ALLAY;
    public static EntityType GIANT;
}
