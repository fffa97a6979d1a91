// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;

public class GameEvent {
    public static class a {
        public Entity a() { return null; }
    }
}
