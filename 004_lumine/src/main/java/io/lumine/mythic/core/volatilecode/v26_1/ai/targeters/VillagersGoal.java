/*
 * Gives creature mobs an AI goal that targets the nearest villager. It passes the entity to the
 * wrapped goal and only checks, through isValid, that the entity is a creature.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.npc.villager.Villager;

@MythicAIGoal(name = "villagers", aliases = {
	"villager"
}, description = "Target nearby villagers")
public class VillagersGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public VillagersGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}

	@Override
	public boolean isValid() {
		if (super.entity.isCreature())
			return true;
		return false;
	}

	@Override
	public Goal create() {
		// No predicate is passed, so any Villager the goal's search finds is a candidate.
		return new NearestAttackableTargetGoal(PathfinderHolder.getNMSEntity(this.entity), Villager.class, false);
	}
}
