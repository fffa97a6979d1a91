/*
 * Gives a creeper a subclass of the native swell goal that fires the plugin's PRIME skill trigger
 * before handing over to the native behaviour. isValid limits the goal to Bukkit creeper entities,
 * which is what makes the EntityCreeper cast in create hold. Each call of d looks up the creeper's
 * active mob record. If one exists, d builds a TriggeredSkill whose target is the adapted Bukkit
 * form of the creeper's e() entity, or null when e() returns null.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.TriggeredSkill;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSwell;
import net.minecraft.world.entity.monster.EntityCreeper;

import org.bukkit.entity.EntityType;

@MythicAIGoal(
    name = "creeperswell",
    aliases = "creeperexplode",
    description = "Cause a creeper to want to blow up."
)
public class CreeperSwellGoal extends WrappedPathfindingGoal implements PathfinderHolder {
  public CreeperSwellGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
    super(entity, line, mlc);
  }

  @Override
  public boolean isValid() {
    return this.entity.getBukkitEntity().getType() == EntityType.CREEPER;
  }

  @Override
  public PathfinderGoal create() {
    return new MythicSwellGoal((EntityCreeper) PathfinderHolder.getNMSEntity(this.entity));
  }

  protected class MythicSwellGoal extends PathfinderGoalSwell {
    /**
     * Held so that d can look up the active mob and read the creeper's e() entity.
     */
    private EntityCreeper creeper;

    public MythicSwellGoal(EntityCreeper entity) {
      super(entity);
      this.creeper = entity;
    }

    @Override
    public void d() {
      // Fire the PRIME trigger of the active mob before swelling starts
      CreeperSwellGoal.getPlugin().getMobManager().getActiveMob(this.creeper.cT()).ifPresent((am) -> {
        new TriggeredSkill(SkillTriggers.PRIME, am, this.creeper.e() == null ? null : BukkitAdapter.adapt(this.creeper.e().getBukkitEntity()), true);
      });
      // Runs whether or not the lookup found an active mob, so creepers without a mob record still
      // swell, just without the trigger.
      super.d();
    }
  }
}
