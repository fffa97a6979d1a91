// Stand-in of the server's internals (v1_12_R1).
package net.minecraft.server.v1_12_R1;

public enum EnumCreatureType {
    MONSTER, CREATURE, AMBIENT, WATER_CREATURE
}
