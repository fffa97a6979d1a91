// Stand-in of the server's internals (v26_1).
package org.bukkit.craftbukkit;

import net.minecraft.world.level.chunk.LevelChunk;

public class CraftChunk {
    public CraftChunk(LevelChunk chunk) { }
}
