// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.World;

public class WorldServer extends World {
    public ChunkProviderServer m() { return null; }
    public List<EntityPlayer> z() { return null; }
}
