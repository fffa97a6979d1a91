// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.core;

public enum EnumDirection {
    /**
     * No constants in this stub; the server's enum lists the six directions.
     */
    ;
}
