// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.entity;

import net.minecraft.world.level.World;

public class EntityTypes<T extends Entity> {
    public static EntityTypes<?> f;
    public static EntityTypes<?> p;
    public static EntityTypes<?> H;
    public static EntityTypes<?> X;
    public static EntityTypes<?> aq;
    public static EntityTypes<?> ar;
    public static EntityTypes<?> bu;
    public static EntityTypes<?> bF;
    public T a(World level, EntitySpawnReason reason) { return null; }
    public EnumCreatureType f() { return null; }
}
