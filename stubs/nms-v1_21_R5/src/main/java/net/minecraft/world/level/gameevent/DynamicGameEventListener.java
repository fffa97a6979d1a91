// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level.gameevent;

import net.minecraft.server.level.WorldServer;

public class DynamicGameEventListener<T> {
    /**
     * The listener is dropped here, unlike the server's wrapper.
     */
    public DynamicGameEventListener(T listener) {
    }

    public void c(WorldServer level) {
    }
}
