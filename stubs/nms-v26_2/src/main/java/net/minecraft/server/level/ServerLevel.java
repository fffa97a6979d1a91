// Stand-in of the server's internals (v26_2).
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;

public class ServerLevel extends Level {
    /**
     * Null, not the server's entity index.
     */
    public LevelEntityGetter<Entity> getEntities() { return null; }
    public ServerChunkCache getChunkSource() { return null; }
}
