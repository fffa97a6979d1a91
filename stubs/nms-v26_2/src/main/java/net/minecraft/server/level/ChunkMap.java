// Stand-in of the server's internals (v26_2).
package net.minecraft.server.level;

import java.util.Map;
import net.minecraft.network.protocol.Packet;

public class ChunkMap {
    public Map<Integer, TrackedEntity> entityMap;

    public class TrackedEntity {
        /**
         * Sends nothing, unlike the server.
         */
        public void broadcast(Packet<?> packet) { }
        public void broadcastAndSend(Packet<?> packet) { }
    }
}
