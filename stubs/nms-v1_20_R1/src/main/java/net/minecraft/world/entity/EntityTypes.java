// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity;

/**
 * Fields stay null; the server registers each.
 */
public class EntityTypes<T extends Entity> {
    public static EntityTypes<?> d;
    public static EntityTypes<?> v;
    public static EntityTypes<?> L;
    public static EntityTypes<?> ad;
    public static EntityTypes<?> ae;
    public static EntityTypes<?> aX;
    public static EntityTypes<?> bi;

    public EnumCreatureType f() { return null; }
}
