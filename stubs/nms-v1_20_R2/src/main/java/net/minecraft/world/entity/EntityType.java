// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.entity;

public class EntityType {

    /**
     * All null here, while the server holds the registered entity types.
     */
    public static final EntityType ARMOR_STAND = null;
    public static final EntityType ITEM_DISPLAY = null;
    public static final EntityType TEXT_DISPLAY = null;
}
