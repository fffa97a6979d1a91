// Stand-in of the server's internals (v1_17_R1).
package net.minecraft.server.level;

import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.spigotmc.SpigotWorldConfig;

public class WorldServer {
    public SpigotWorldConfig spigotConfig;

    /**
     * In this stub both getters give null; the server returns the world's chunk provider and its
     * CraftWorld.
     */
    public ChunkProviderServer getChunkProvider() {
        return null;
    }

    public CraftWorld getWorld() {
        return null;
    }
}
