// Stand-in of the server's internals (v1_12_R1).
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.spigotmc.SpigotWorldConfig;

public class WorldServer {
    public SpigotWorldConfig spigotConfig;

    /**
     * Always null here; the server gives this world's CraftWorld.
     */
    public CraftWorld getWorld() {
        return null;
    }
}
