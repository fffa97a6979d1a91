// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity;

import net.minecraft.world.level.World;

/**
 * Every type constant is null and a(...) returns null, while the server registers each type and
 * creates entities from it.
 */
public class EntityTypes<T extends Entity> {
    public static EntityTypes<?> d;
    public static EntityTypes<?> j;
    public static EntityTypes<?> y;
    public static EntityTypes<?> O;
    public static EntityTypes<?> ag;
    public static EntityTypes<?> ah;
    public static EntityTypes<?> bb;
    public static EntityTypes<?> bm;
    public T a(World level) { return null; }
    public EnumCreatureType f() { return null; }
}
