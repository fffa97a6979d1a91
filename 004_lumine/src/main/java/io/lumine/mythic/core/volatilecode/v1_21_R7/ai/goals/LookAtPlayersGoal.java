/*
 * Makes a creature look at nearby players. It returns a PathfinderGoalLookAtPlayer aimed at
 * EntityHuman, using a range taken from the config line.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalLookAtPlayer;
import net.minecraft.world.entity.player.EntityHuman;

@MythicAIGoal(name = "lookAtPlayer", aliases = { "lookAtPlayers" }, description = "Float on water")
public class LookAtPlayersGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private final float range;

    public LookAtPlayersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The range can be set with range, radius or r, and defaults to 5. The field is final, so
        // the value is fixed once the goal object is constructed.
        range = mlc.getFloat(new String[] { "range", "radius", "r" }, 5.0f);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // The final argument, 1.0f, is hard-coded and cannot be set from config.
        return new PathfinderGoalLookAtPlayer(PathfinderHolder.getNMSEntity(entity), EntityHuman.class, range, 1.0f);
    }
}
