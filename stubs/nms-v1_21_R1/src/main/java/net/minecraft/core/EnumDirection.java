// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.core;

public enum EnumDirection {
    c, d;

    public EnumDirection g() { return null; }
}
