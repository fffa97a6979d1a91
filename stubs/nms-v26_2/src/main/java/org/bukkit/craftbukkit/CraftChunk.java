// Stand-in of the server's internals (v26_2).
package org.bukkit.craftbukkit;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;

public class CraftChunk {
    public CraftChunk(LevelChunk chunk) { }
    public org.bukkit.entity.Entity[] getEntities() { return null; }
}
