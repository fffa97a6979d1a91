/*
 * Keeps a mob facing its current target with a custom goal. The constructor reads the config and
 * squares the range once. The inner LookAtTarget goal stores the target in lookAt when b accepts
 * it, stays active while c holds, aims at lookAt each time a runs, and clears lookAt in e.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

import org.bukkit.craftbukkit.v1_21_R6.entity.CraftLivingEntity;

@MythicAIGoal(
    name = "lookAtTarget",
    aliases = {},
    description = "Look at the current target"
)
public class LookAtTargetGoal extends WrappedPathfindingGoal implements PathfinderHolder {
  private double speed;
  private double maxRange;
  // When true, a passes the mob's own dO() as y instead of the target's.
  private boolean onlyHorizontal;

  public LookAtTargetGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
    super(entity, line, mlc);
    this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9D);
    this.maxRange = mlc.getFloat(new String[]{"maxrange", "range", "r"}, 32.0F);
    this.onlyHorizontal = mlc.getBoolean(new String[]{"onlyhorizontal", "horizontal", "h"}, false);
    // Stored squared to compare against squared distances
    this.maxRange = Math.pow(this.maxRange, 2.0D);
  }

  @Override
  public boolean isValid() {
    return entity.isMob();
  }

  @Override
  public PathfinderGoal create() {
    // Gets the handle straight from the Bukkit entity instead of going through PathfinderHolder.
    // The EntityInsentient cast depends on isValid having admitted only mobs.
    return new LookAtTargetGoal.LookAtTarget((EntityInsentient) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle());
  }

  public class LookAtTarget extends PathfinderGoal {
    private final EntityInsentient mob;
    @Nullable
    protected Entity lookAt;

    public LookAtTarget(EntityInsentient mobEntity) {
      this.mob = mobEntity;
      this.a(EnumSet.of(Type.b));
    }

    @Override
    public boolean b() {
      EntityLiving target = this.mob.e();
      if (target == null) {
        return false;
      } else if (target.g(this.mob) > LookAtTargetGoal.this.maxRange) {
        return false;
      } else {
        this.lookAt = target;
        return true;
      }
    }

    @Override
    public void d() {
    }

    @Override
    public boolean c() {
      if (this.mob.gx()) {
        return false;
      } else if (this.lookAt != null && this.lookAt.bX()) {
        return this.mob.g(this.lookAt) > LookAtTargetGoal.this.maxRange ? false : true;
      } else {
        return false;
      }
    }

    @Override
    public void e() {
      this.lookAt = null;
    }

    @Override
    public void a() {
      // lookAt is not null-checked here, so a must run only after b has set it and before e clears
      // it.
      if (this.lookAt.bX()) {
        double y = LookAtTargetGoal.this.onlyHorizontal ? this.mob.dO() : this.lookAt.dO();
        this.mob.P().a(this.lookAt.dK(), y, this.lookAt.dQ());
      }

    }
  }
}
