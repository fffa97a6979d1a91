// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;

public class PathfinderTargetCondition {
    public static PathfinderTargetCondition a;

    public static PathfinderTargetCondition a() {
        return null;
    }

    public PathfinderTargetCondition a(double range) {
        return null;
    }

    public boolean a(WorldServer level, EntityLiving source, EntityLiving target) {
        return false;
    }

    public interface a {
        boolean test(EntityLiving target, WorldServer level);
    }
}
