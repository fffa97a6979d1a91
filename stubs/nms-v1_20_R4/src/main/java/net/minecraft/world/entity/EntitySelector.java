// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.entity;

import java.util.function.Predicate;

public class EntitySelector {
    /**
     * Left null here; the server's predicate is set.
     */
    public static Predicate<Entity> NO_CREATIVE_OR_SPECTATOR;
}
