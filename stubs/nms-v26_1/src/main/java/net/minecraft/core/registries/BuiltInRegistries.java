// Stand-in of the server's internals (v26_1).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.gameevent.GameEvent;

public class BuiltInRegistries {
    /**
     * Null here, unlike Minecraft's registry.
     */
    public static final Registry<GameEvent> GAME_EVENT = null;
}
