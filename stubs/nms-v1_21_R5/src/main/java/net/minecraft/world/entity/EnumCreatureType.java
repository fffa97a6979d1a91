// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity;

public enum EnumCreatureType {
    a;

    public String a() {
        return null;
    }
}
