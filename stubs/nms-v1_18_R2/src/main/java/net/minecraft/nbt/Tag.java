// Stand-in of the server's internals (v1_18_R2).
package net.minecraft.nbt;

public interface Tag {
}
