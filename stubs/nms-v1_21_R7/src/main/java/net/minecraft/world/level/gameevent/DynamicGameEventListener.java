// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.gameevent;

import net.minecraft.server.level.WorldServer;

public class DynamicGameEventListener<T> {
    /**
     * The listener is dropped here, unlike the server's class.
     */
    public DynamicGameEventListener(T arg0) {
    }
    public void c(WorldServer arg0) {
    }
}
