/*
 * Makes a mob turn toward its current target j() while that target stays within a configured
 * range. Configuration is read once in the constructor, and the range is stored squared. When a
 * succeeds, it records the target in lookAt. b keeps the goal alive while fQ is false, lookAt
 * passes bs, and the distance stays within range. e aims the mob's E() at the target's
 * coordinates, and d clears lookAt.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftLivingEntity;

@MythicAIGoal(
        name = "lookAtTarget",
        aliases = {},
        description = "Look at the current target"
)
public class LookAtTargetGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speed;
    private double maxRange;
    private boolean onlyHorizontal;


    public LookAtTargetGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9D);
        // getFloat's result widens to double here before it is squared below.
        maxRange = mlc.getFloat(new String[] { "maxrange", "range", "r" }, 32);
        onlyHorizontal = mlc.getBoolean(new String[] { "onlyhorizontal", "horizontal", "h" }, false);

        // From here on, maxRange holds the square of the configured value, and every comparison
        // with f() uses it: the default 32 becomes 1024.0.
        maxRange = Math.pow(maxRange, 2D);
    }

    @Override
    public boolean isValid() {
        return entity.isMob();
    }

    @Override
    public PathfinderGoal create() {
        return new LookAtTarget((EntityInsentient) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle());
    }

    public class LookAtTarget extends PathfinderGoal {
        private final EntityInsentient mob;
        @Nullable
        protected Entity lookAt;

        public LookAtTarget(EntityInsentient nmsMob) {
            this.mob = nmsMob;
            // Only the Type.b flag is claimed, so movement goals that claim other flags can still
            // run alongside this one.
            this.a(EnumSet.of(Type.b));
        }

        @Override
        public boolean a() {
            EntityLiving target = mob.j();

            if (target == null) {
                return false;
            }

            // The comparison is strict, so a value exactly equal to maxRange still lets the goal
            // start.
            if (target.f(mob) > maxRange) {
                return false;
            }

            // lookAt is only set here, so b and e keep using the entity captured at start even if
            // j() later changes.
            this.lookAt = target;

            return true;
        }

        @Override
        public void c() {
        }

        /**
         * b returns false when fQ is true, when lookAt is null or fails bs, or when its distance
         * value exceeds maxRange; otherwise it returns true.
         */
        @Override
        public boolean b() {
            if (mob.fQ()) {
                return false;
            } else {
                if (this.lookAt != null && lookAt.bs()) {
                    if (mob.f(this.lookAt) > maxRange) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        }

        @Override
        public void d() {
            // Clearing lookAt means the next start always re-reads j() rather than reusing a stale
            // entity.
            this.lookAt = null;
        }

        @Override
        public void e() {
            if (lookAt.bs()) {
                // With onlyHorizontal, the height comes from the mob's own dr(), so only the
                // target's dn and dt coordinates are taken from the target.
                double lookY = onlyHorizontal ? mob.dr() : lookAt.dr();
                mob.E().a(lookAt.dn(), lookY, lookAt.dt());
            }
        }
    }

}
