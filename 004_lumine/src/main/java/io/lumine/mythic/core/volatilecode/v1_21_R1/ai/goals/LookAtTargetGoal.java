/*
 * Adds a custom goal that keeps a mob facing its current target. b() stores the mob's p() result
 * in lookAt when it is non-null and within range. c() keeps the goal going while lookAt stays in
 * range and passes bE(), unless the mob's fZ() is true. e() clears lookAt, and a() aims the mob's
 * I() object at lookAt's coordinates.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

import org.bukkit.craftbukkit.v1_21_R1.entity.CraftLivingEntity;

@MythicAIGoal(
    name = "lookAtTarget",
    aliases = {},
    description = "Look at the current target"
)
public class LookAtTargetGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speed;
    private double maxRange;
    // When true, the Y passed to the aim call is the mob's own dx() instead of the target's, so
    // only the horizontal direction follows the target.
    private boolean onlyHorizontal;

    public LookAtTargetGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        speed = mlc.getDouble(new String[] {"speed", "s"}, 0.9D);
        // getFloat's result widens to double; with the default 32, maxRange ends up as 1024 after
        // the squaring below.
        maxRange = mlc.getFloat(new String[] {"maxrange", "range", "r"}, 32);
        onlyHorizontal = mlc.getBoolean(new String[] {"onlyhorizontal", "horizontal", "h"}, false);
        // Stored squared to compare against squared distances
        maxRange = Math.pow(maxRange, 2);
    }

    @Override
    public boolean isValid() {
        return entity.isMob();
    }

    @Override
    public PathfinderGoal create() {
        // The Bukkit entity must be a CraftLivingEntity whose handle is an EntityInsentient;
        // isValid admits only mobs.
        return new LookAtTarget((EntityInsentient) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle());
    }

    public class LookAtTarget extends PathfinderGoal {

        private final EntityInsentient mob;
        @Nullable protected Entity lookAt;

        public LookAtTarget(EntityInsentient entity) {
            this.mob = entity;
            this.a(EnumSet.of(Type.b));
        }

        @Override
        public boolean b() {
            EntityLiving target = this.mob.p();
            if (target == null) {
                return false;
            } else if (target.g(this.mob) > maxRange) {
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
            if (this.mob.fZ()) {
                return false;
            } else if (this.lookAt != null && this.lookAt.bE()) {
                // A value exactly equal to maxRange still counts as in range; only a strictly
                // larger value ends the goal.
                return this.mob.g(this.lookAt) > maxRange ? false : true;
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
            // The aim call is made only while lookAt passes bE(); otherwise this run does nothing.
            if (this.lookAt.bE()) {
                double targetY = onlyHorizontal ? this.mob.dx() : this.lookAt.dx();
                this.mob.I().a(this.lookAt.dt(), targetY, this.lookAt.dz());
            }
        }
    }
}
