// Stand-in of the server's internals (v26_2).
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;

public class MinecraftServer {
    public static MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return null; }
}
