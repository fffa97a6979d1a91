// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.World;

import org.spigotmc.SpigotWorldConfig;

public class WorldServer extends World {
    /**
     * Null here; the server sets it.
     */
    public SpigotWorldConfig spigotConfig;

    public List<EntityPlayer> A() {
        return null;
    }

    public ChunkProviderServer n() {
        return null;
    }
}
