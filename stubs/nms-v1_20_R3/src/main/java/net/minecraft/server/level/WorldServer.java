// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.level.World;

import org.spigotmc.SpigotWorldConfig;

public abstract class WorldServer extends World {
    /**
     * Left null here; a server sets it to the world's Spigot settings.
     */
    public SpigotWorldConfig spigotConfig;

    public ChunkProviderServer l() {
        return null;
    }

    public List<EntityPlayer> x() {
        return null;
    }

    public List<EntityPlayer> a(Predicate<EntityPlayer> filter) {
        return null;
    }
}
