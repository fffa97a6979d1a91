/*
 * Lets creature mobs on this server version break doors by wrapping the vanilla door-breaking
 * pathfinder goal. isValid limits the goal to creatures. create adjusts the mob's navigation when
 * it is ground navigation, then builds the goal.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import net.minecraft.world.EnumDifficulty;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalBreakDoor;
import net.minecraft.world.entity.ai.navigation.Navigation;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;

@MythicAIGoal(name = "breakDoor", aliases = "breakDoors", description = "Break down doors")
public class BreakDoorGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public BreakDoorGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    /**
     * This check matters because create needs an EntityCreature from
     * PathfinderHolder.getNMSEntity.
     */
    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        final EntityCreature nmsEntity = PathfinderHolder.getNMSEntity(this.entity);

        // Make sure Navigator supports doors
        final NavigationAbstract navigationAbstract = nmsEntity.J();
        // Only ground navigation is adjusted. Any other navigation type is left as it is, and the
        // goal is still created.
        if (navigationAbstract instanceof Navigation groundNav) {
            groundNav.b(true);
        }

        // The predicate returns true for every difficulty, so door breaking does not depend on the
        // world's difficulty setting.
        return new PathfinderGoalBreakDoor(nmsEntity, (EnumDifficulty difficulty) -> true);
    }
}
