// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.world.entity;

public class EntityType {

    public static final EntityType ALLAY = null;
    public static final EntityType GHAST = null;
    public static final EntityType TEXT_DISPLAY = null;
}
