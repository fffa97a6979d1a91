// Stand-in of the server's internals (v26_2).
package net.minecraft.server.level;

import java.util.Map;

public class ChunkMap {
    public Map<Integer, TrackedEntity> entityMap;

    public class TrackedEntity {
    }
}
