// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity;

/**
 * All eight type fields null; f() too.
 */
public class EntityTypes<T> {
    public static EntityTypes<?> g;
    public static EntityTypes<?> q;
    public static EntityTypes<?> I;
    public static EntityTypes<?> Y;
    public static EntityTypes<?> ar;
    public static EntityTypes<?> as;
    public static EntityTypes<?> bH;
    public static EntityTypes<?> bw;

    public EnumCreatureType f() {
        return null;
    }
}
