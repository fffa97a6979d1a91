/*
 * Gives a creature the stock look-at-player goal aimed at EntityHuman, with a configurable range
 * and a fixed last argument of 1F.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalLookAtPlayer;
import net.minecraft.world.entity.player.EntityHuman;

@MythicAIGoal(
    name = "lookAtPlayer",
    aliases = "lookAtPlayers",
    description = "Float on water"
)
public class LookAtPlayersGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private final float range;

    public LookAtPlayersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // Read from range, radius or r; the int default 5 widens to 5.0F.
        range = mlc.getFloat(new String[] {"range", "radius", "r"}, 5);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new PathfinderGoalLookAtPlayer(PathfinderHolder.getNMSEntity(entity), EntityHuman.class, range, 1F);
    }
}
