// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPosition;
import net.minecraft.world.DifficultyDamageScaler;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.World;
import net.minecraft.world.level.biome.BiomeManager;
import org.spigotmc.SpigotWorldConfig;

public class WorldServer extends World {
    /**
     * Never set here, so it stays null; on a Spigot server each world gets its own config.
     */
    public SpigotWorldConfig spigotConfig;
    public ChunkProviderServer n() {
        return null;
    }
    public List<EntityPlayer> C() {
        return null;
    }
    public List<EntityPlayer> a(Predicate<EntityPlayer> arg0) {
        return null;
    }
    public DifficultyDamageScaler d_(BlockPosition arg0) {
        return null;
    }
    public BiomeManager H_() {
        return null;
    }
    public StructureManager b() {
        return null;
    }
}
