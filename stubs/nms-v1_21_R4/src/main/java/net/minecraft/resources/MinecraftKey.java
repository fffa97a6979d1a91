// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.resources;

public class MinecraftKey {
    public static MinecraftKey c(String location) {
        return null;
    }

    public String a() {
        return null;
    }
}
