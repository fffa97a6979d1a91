// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.resources;

public class ResourceKey<T> {
    public MinecraftKey a() {
        return null;
    }
}
