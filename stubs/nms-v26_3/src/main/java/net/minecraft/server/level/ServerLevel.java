// Stand-in of the server's internals (v26_3).
package net.minecraft.server.level;

import ca.spottedleaf.moonrise.patches.chunk_system.level.entity.EntityLookup;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.HitResult;

/**
 * Each method returns null, false or nothing here, whereas the real level answers from its loaded
 * chunks, entities and players.
 */
public class ServerLevel extends Level {
    public LevelChunk getChunkIfLoaded(int x, int z) { return null; }
    public LevelEntityGetter<Entity> getEntities() { return null; }
    public List<ServerPlayer> players() { return null; }
    public BiomeManager getBiomeManager() { return null; }
    public StructureManager structureManager() { return null; }
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return null; }
    public HitResult clip(ClipContext context) { return null; }
    public boolean addFreshEntity(Entity entity) { return false; }
    public ServerChunkCache getChunkSource() { return null; }
    public EntityLookup moonrise$getEntityLookup() { return null; }
    public org.bukkit.entity.Entity[] getChunkEntities(int chunkX, int chunkZ) { return null; }
}
