// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.World;

import org.spigotmc.SpigotWorldConfig;

public class WorldServer extends World {
    /**
     * Never set here, unlike the server.
     */
    public SpigotWorldConfig spigotConfig;

    public ChunkProviderServer k() { return null; }

    public List<EntityPlayer> v() { return null; }
}
