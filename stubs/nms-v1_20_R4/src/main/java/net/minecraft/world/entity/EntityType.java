// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.entity;

public class EntityType {
    /**
     * Both are null here; the server sets them.
     */
    public static EntityType ALLAY;
    public static EntityType SNOWBALL;
}
