// Stand-in of the server's internals (v1_17_R1).
package net.minecraft.world.entity;

public enum EnumCreatureType {
    a;

    public String a() {
        return null;
    }
}
