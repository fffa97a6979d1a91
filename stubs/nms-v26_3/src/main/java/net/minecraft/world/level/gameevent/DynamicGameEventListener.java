// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level.gameevent;

import net.minecraft.server.level.ServerLevel;

public class DynamicGameEventListener<T> {
    public DynamicGameEventListener(T listener) { }
    public void move(ServerLevel level) { }
}
