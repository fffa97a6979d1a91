// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.tags;

public class TagKey<T> {
}
