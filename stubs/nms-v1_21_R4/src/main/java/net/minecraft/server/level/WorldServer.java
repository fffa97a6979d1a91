// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.DifficultyDamageScaler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.World;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.entity.LevelEntityGetter;

import org.spigotmc.SpigotWorldConfig;

/**
 * Every method returns null or false and spigotConfig stays null, whereas the server returns live
 * world state.
 */
public class WorldServer extends World {
    public SpigotWorldConfig spigotConfig;

    public Chunk getChunkIfLoaded(int x, int z) {
        return null;
    }

    public LevelEntityGetter<Entity> H() {
        return null;
    }

    public BiomeManager H_() {
        return null;
    }

    public List<EntityPlayer> z() {
        return null;
    }

    public StructureManager b() {
        return null;
    }

    public boolean b(Entity entity) {
        return false;
    }

    public DifficultyDamageScaler d_(BlockPosition pos) {
        return null;
    }

    public ChunkProviderServer m() {
        return null;
    }
}
