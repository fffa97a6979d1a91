// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity;

/**
 * Constants are null here, while the server holds registered entity type objects.
 */
public class EntityTypes<T extends Entity> {
    public static final EntityTypes<?> h = null;
    public static final EntityTypes<?> r = null;
    public static final EntityTypes<?> K = null;
    public static final EntityTypes<?> aa = null;
    public static final EntityTypes<?> au = null;
    public static final EntityTypes<?> av = null;
    public static final EntityTypes<?> bA = null;
    public static final EntityTypes<?> bL = null;
    public EnumCreatureType f() {
        return null;
    }
}
