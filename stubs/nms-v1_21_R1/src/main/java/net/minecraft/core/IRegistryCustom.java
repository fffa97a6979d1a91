// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.core;

public interface IRegistryCustom {
    IRegistryCustom b = null;
}
