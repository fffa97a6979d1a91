// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    /**
     * Null here; the server returns a new condition set.
     */
    public static TargetingConditions forCombat() { return null; }
    public TargetingConditions range(double range) { return null; }
    public boolean test(ServerLevel level, LivingEntity source, LivingEntity target) { return false; }

    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
