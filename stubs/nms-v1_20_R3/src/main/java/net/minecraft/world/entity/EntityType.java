// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity;

public class EntityType {
    public static EntityType ARMOR_STAND;
    public static EntityType ITEM_DISPLAY;
}
