// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;

public class GameEvent {
    public static class Context {
        public Entity sourceEntity() { return null; }
    }
}
