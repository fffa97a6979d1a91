// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.resources;

public class ResourceKey<T> {
}
