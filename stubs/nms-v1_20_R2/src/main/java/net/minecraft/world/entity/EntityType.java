// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.entity;

public class EntityType {

    public static final EntityType ALLAY = null;
    public static final EntityType GHAST = null;
    public static final EntityType SPLASH_POTION = null;
}
