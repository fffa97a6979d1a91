// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.level.World;

/**
 * x() and a(...) return null here, where the server returns lists of its players.
 */
public class WorldServer extends World {
    public ChunkProviderServer l() { return null; }
    public List<EntityPlayer> x() { return null; }
    public List<EntityPlayer> a(Predicate<? super EntityPlayer> predicate) { return null; }
}
