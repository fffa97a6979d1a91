// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.pathfinder.Path;

/**
 * The constructor ignores its arguments, so every field stays null or zero.
 */
public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected PathfinderMob mob;
    protected T toAvoid;
    protected float maxDist;
    protected Path path;
    protected PathNavigation pathNav;
    protected Class<T> avoidClass;
    protected Predicate<LivingEntity> avoidPredicate;
    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier, Predicate<LivingEntity> predicate) { }
}
