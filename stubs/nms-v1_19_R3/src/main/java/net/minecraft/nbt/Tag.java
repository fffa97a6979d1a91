// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.nbt;

public interface Tag {

    Tag copy();
}
