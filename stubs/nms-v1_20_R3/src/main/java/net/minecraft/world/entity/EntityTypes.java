// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity;

public class EntityTypes {
    public static EntityTypes d;
    public static EntityTypes w;
    public static EntityTypes M;
    public static EntityTypes bj;

    public EnumCreatureType f() {
        return null;
    }
}
