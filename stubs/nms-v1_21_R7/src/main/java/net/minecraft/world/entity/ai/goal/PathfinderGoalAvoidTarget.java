// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;
import net.minecraft.world.level.pathfinder.PathEntity;

public class PathfinderGoalAvoidTarget<T extends EntityLiving> extends PathfinderGoal {
    /**
     * Ignores all arguments; the real goal stores the mob, avoided class, distance and speeds.
     */
    public PathfinderGoalAvoidTarget(EntityCreature arg0, Class<T> arg1, float arg2, double arg3, double arg4) {
    }
    public PathfinderGoalAvoidTarget(EntityCreature arg0, Class<T> arg1, float arg2, double arg3, double arg4, Predicate<EntityLiving> arg5) {
    }
    protected final EntityCreature a = null;
    protected T b;
    protected final float c;
    {
        c = 0.0F;
    }
    protected PathEntity d;
    protected final NavigationAbstract e = null;
    protected final Class<T> f = null;
    protected final Predicate<EntityLiving> g = null;
}
