/*
 * Makes a mob turn to face its current target, with a configurable maximum range and an optional
 * horizontal-only mode. The outer class parses the config and squares the range once. Its create()
 * builds the inner LookAtTarget goal, which reads the outer fields directly. LookAtTarget captures
 * ag_() in b() when it passes the range check, keeps it while c() holds, clears it in e(), and in
 * a() passes the captured entity's coordinates to J().a(...).
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

import org.bukkit.craftbukkit.v1_21_R7.entity.CraftLivingEntity;

@MythicAIGoal(name = "lookAtTarget", aliases = {}, description = "Look at the current target")
public class LookAtTargetGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speed;
    private double maxRange;
    private boolean onlyHorizontal;

    public LookAtTargetGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9);
        // The range is read as a float and widened to double. The default of 32 becomes 1024 after
        // the squaring below.
        this.maxRange = mlc.getFloat(new String[] { "maxrange", "range", "r" }, 32.0f);
        this.onlyHorizontal = mlc.getBoolean(new String[] { "onlyhorizontal", "horizontal", "h" }, false);
        // Squared so it can be compared against squared distances
        this.maxRange = Math.pow(this.maxRange, 2.0);
    }

    @Override
    public boolean isValid() {
        return this.entity.isMob();
    }

    @Override
    public PathfinderGoal create() {
        // Instead of using PathfinderHolder.getNMSEntity, this casts the Bukkit entity's handle
        // straight to EntityInsentient. That cast throws ClassCastException for a handle of any
        // other type.
        return new LookAtTarget((EntityInsentient) ((CraftLivingEntity) this.entity.getBukkitEntity()).getHandle());
    }
    public class LookAtTarget extends PathfinderGoal
    {
        private final EntityInsentient mob;
        @Nullable
        protected Entity lookAt;

        public LookAtTarget(EntityInsentient entity) {
            this.mob = entity;
            this.a(EnumSet.of(PathfinderGoal.Type.b));
        }

        @Override
        public boolean b() {
            EntityLiving target = mob.ag_();
            if (target == null) return false;
            // This compares against the squared range. With the default range of 32, a g(mob)
            // value above 1024 rejects the goal and leaves lookAt unchanged.
            if (target.g(mob) > maxRange) return false;
            // lookAt is assigned only after both checks pass, so c() and a() work from the entity
            // captured here instead of calling ag_() again.
            this.lookAt = target;
            return true;
        }

        @Override
        public void d() {
        }

        @Override
        public boolean c() {
            // When gG() is true, the goal stops regardless of the captured entity.
            if (this.mob.gG())
                return false;
            // The goal continues only while lookAt is set, cb() holds for it, and its g(...) value
            // from the mob stays within the squared range. Any failed check returns false.
            if (this.lookAt != null && this.lookAt.cb()) {
                if (this.mob.g(this.lookAt) > maxRange) return false;
                return true;
            }
            return false;
        }

        @Override
        public void e() {
            // Clearing lookAt drops the reference. A new entity is captured only by the next b()
            // call that succeeds.
            this.lookAt = null;
        }

        @Override
        public void a() {
            if (this.lookAt.cb()) {
                // When only turning horizontally, look at the mob's own height
                double targetY = onlyHorizontal ? this.mob.dT() : this.lookAt.dT();
                // The x and z coordinates always come from lookAt's dP() and dV(). Only the y
                // value changes with onlyHorizontal.
                this.mob.J().a(this.lookAt.dP(), targetY, this.lookAt.dV());
            }
        }

    }
}
