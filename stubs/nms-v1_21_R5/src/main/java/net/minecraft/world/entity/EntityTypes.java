// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity;

import net.minecraft.world.level.World;

public class EntityTypes<T extends Entity> {
    /**
     * All type fields stay null here, unlike the server's.
     */
    public static EntityTypes<?> bx;

    public T a(World level, EntitySpawnReason reason) {
        return null;
    }

    public static EntityTypes<?> g;
    public static EntityTypes<?> q;
    public static EntityTypes<?> I;
    public static EntityTypes<?> Y;
    public static EntityTypes<?> as;
    public static EntityTypes<?> bI;
    public static EntityTypes<?> at;

    public EnumCreatureType f() {
        return null;
    }
}
