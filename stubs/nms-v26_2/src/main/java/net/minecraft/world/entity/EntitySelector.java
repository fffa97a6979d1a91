// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity;

import java.util.function.Predicate;

public class EntitySelector {
    public static final Predicate<Entity> NO_CREATIVE_OR_SPECTATOR = null;
}
