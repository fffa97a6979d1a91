// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.server;

import net.minecraft.core.IRegistryCustom;

public class MinecraftServer {
    /**
     * Gives null in this stub; the server returns its running instance.
     */
    public static MinecraftServer getServer() {
        return null;
    }

    public IRegistryCustom ba() {
        return null;
    }
}
