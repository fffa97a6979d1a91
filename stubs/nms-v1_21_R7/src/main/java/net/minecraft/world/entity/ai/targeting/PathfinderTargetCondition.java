// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityLiving;

public class PathfinderTargetCondition {
    public static final PathfinderTargetCondition a = null;
    public static PathfinderTargetCondition a() {
        return null;
    }
    public PathfinderTargetCondition a(double arg0) {
        return null;
    }
    public boolean a(WorldServer arg0, EntityLiving arg1, EntityLiving arg2) {
        return false;
    }

    public interface a {
        boolean test(EntityLiving arg0, WorldServer arg1);
    }
}
