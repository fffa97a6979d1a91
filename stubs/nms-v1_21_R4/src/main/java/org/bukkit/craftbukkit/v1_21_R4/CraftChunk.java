// Stand-in of the server's internals (v1_21_R4).
package org.bukkit.craftbukkit.v1_21_R4;

import net.minecraft.world.level.chunk.Chunk;

/**
 * The chunk is ignored, and getEntities gives null, unlike CraftBukkit's array.
 */
public class CraftChunk {
    public CraftChunk(Chunk chunk) {
    }

    public org.bukkit.entity.Entity[] getEntities() {
        return null;
    }
}
