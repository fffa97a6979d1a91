// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;
import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * Constructor keeps no argument, leaving fields null or 0; b() is false.
 */
public class PathfinderGoalAvoidTarget<T extends EntityLiving> extends PathfinderGoal {
    protected EntityCreature a;
    protected T b;
    protected float c;
    protected PathEntity d;
    protected NavigationAbstract e;
    protected Class<T> f;
    protected Predicate<EntityLiving> g;

    public PathfinderGoalAvoidTarget(EntityCreature mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed, Predicate<EntityLiving> avoidPredicate) {
    }

    public boolean b() {
        return false;
    }

    public void e() {
    }
}
