// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.core.BlockPosition;
import net.minecraft.world.DifficultyDamageScaler;
import net.minecraft.world.level.World;
import org.spigotmc.SpigotWorldConfig;

public class WorldServer extends World {
    /**
     * Null here; the server sets it per world.
     */
    public SpigotWorldConfig spigotConfig;
    public ChunkProviderServer p() {
        return null;
    }
    public List<EntityPlayer> E() {
        return null;
    }
    public DifficultyDamageScaler d_(BlockPosition arg0) {
        return null;
    }
}
