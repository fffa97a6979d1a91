// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity;

import java.util.function.Predicate;

public class IEntitySelector {
    public static final Predicate<Entity> e = null;
}
