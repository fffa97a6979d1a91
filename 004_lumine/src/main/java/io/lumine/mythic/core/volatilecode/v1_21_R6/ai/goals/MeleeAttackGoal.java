/*
 * Gives a creature the native melee-attack goal through a subclass that only forwards its
 * constructor arguments. The constructor reads a speed modifier (speedmodifier, speed or s,
 * default 1.0) and a followUnseen flag (followUnseen or fu, default false). create hands both
 * values to a new ModifiedMeleeAttackGoal on each call.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(
    name = "meleeAttack",
    aliases = {},
    description = "Path to the current target"
)
public class MeleeAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {
  // The constructor replaces these initial values, so the defaults that take effect are the ones
  // passed to mlc: 1.0 and false.
  private double speedModifier = 1.0D;
  private boolean followingTargetEvenIfNotSeen = true;

  public MeleeAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
    super(entity, line, mlc);
    this.speedModifier = mlc.getDouble(new String[]{"speedmodifier", "speed", "s"}, 1.0D);
    this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[]{"followUnseen", "fu"}, false);
  }

  @Override
  public boolean isValid() {
    return entity.isCreature();
  }

  @Override
  public PathfinderGoal create() {
    return new MeleeAttackGoal.ModifiedMeleeAttackGoal(PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.followingTargetEvenIfNotSeen);
  }

  // Because the subclass is static, it holds no reference to the outer goal and sees only the
  // three values passed in.
  protected static class ModifiedMeleeAttackGoal extends PathfinderGoalMeleeAttack {
    public ModifiedMeleeAttackGoal(EntityCreature entity, double speedModifier, boolean followingTargetEvenIfNotSeen) {
      super(entity, speedModifier, followingTargetEvenIfNotSeen);
    }
  }
}
