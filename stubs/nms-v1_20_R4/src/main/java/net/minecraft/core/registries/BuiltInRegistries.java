// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.gameevent.GameEvent;

public class BuiltInRegistries {
    /**
     * Left null here; the server's field holds the registry.
     */
    public static Registry<GameEvent> GAME_EVENT;
}
