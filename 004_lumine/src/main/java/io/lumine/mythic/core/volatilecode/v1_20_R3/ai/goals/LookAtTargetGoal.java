/*
 * Provides a lookAtTarget goal for any mob. When asked to start, it takes the mob's current q()
 * target if that target is within range. While running, it points the mob's I() controller at that
 * entity. Range is held as a squared value, and onlyHorizontal replaces the target's dv() with the
 * mob's own.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;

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
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9D);
        this.maxRange = mlc.getFloat(new String[] {"maxrange", "range", "r"}, 32.0F);
        this.onlyHorizontal = mlc.getBoolean(new String[] {"onlyhorizontal", "horizontal", "h"}, false);
        // The configured range is squared once, so 32 becomes 1024, and a() and b() compare that
        // value against f() results; the float read is widened to double.
        maxRange = Math.pow(maxRange, 2);
    }

    @Override
    public boolean isValid() {
        return this.entity.isMob();
    }

    @Override
    public PathfinderGoal create() {
        return new LookAtTarget((EntityInsentient) ((CraftEntity) this.entity.getBukkitEntity()).getHandle());
    }

    public class LookAtTarget extends PathfinderGoal {
        private final EntityInsentient mob;
        @Nullable
        protected Entity lookAt;

        public LookAtTarget(EntityInsentient mob) {
            this.mob = mob;
            this.a(EnumSet.of(PathfinderGoal.Type.b));
        }

        public boolean a() {
            EntityLiving target = this.mob.q();
            if (target == null)
                return false;
            if (target.f(this.mob) > maxRange)
                return false;
            this.lookAt = target;
            return true;
        }

        public void c() {

        }

        public boolean b() {
            // The goal keeps running only while fU() is false, lookAt is non-null with bx() true,
            // and the squared range test still passes; a target that leaves range ends it.
            if (this.mob.fU())
                return false;
            else if (this.lookAt != null && this.lookAt.bx()) {
                if (this.mob.f(this.lookAt) > maxRange)
                    return false;
                else
                    return true;
            } else
                return false;
        }

        public void d() {
            this.lookAt = null;
        }

        public void e() {
            if (this.lookAt.bx()) {
                // With onlyHorizontal the y coordinate is the mob's own dv(), so only dr() and
                // dx() come from the target.
                double lookY = onlyHorizontal ? this.mob.dv() : this.lookAt.dv();
                this.mob.I().a(this.lookAt.dr(), lookY, this.lookAt.dx());
            }
        }
    }
}
