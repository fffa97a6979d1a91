// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.core.registries;

import net.minecraft.core.IRegistry;
import net.minecraft.world.level.gameevent.GameEvent;

public class BuiltInRegistries {
    public static IRegistry<GameEvent> a;
}
