// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.resources;

public class MinecraftKey {
    public String a() {
        return null;
    }
}
