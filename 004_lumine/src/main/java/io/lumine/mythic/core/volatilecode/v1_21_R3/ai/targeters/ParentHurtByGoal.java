/*
 * Supplies a target goal that makes a mob go after the entity its parent reports through ep(), and
 * it applies only to mobs. create() wraps the entity's server handle in
 * MythicParentHurtTargetGoal. Its b() first looks up the active mob, then uses getControllerEntity
 * to resolve the parent's living handle, which it caches weakly. b() stores ep() and returns true
 * only when the parent's eq() value has changed since the last start. d() then sets the target and
 * records eq(), so b() must run before d().
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.utils.serialize.Optl;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R3.ai.PathfinderHolder;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

import org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntity;
import org.bukkit.event.entity.EntityTargetEvent;

@MythicAIGoal(
        name = "parentHurtBy",
        aliases = { "parentHurtByTarget", "parentDamager", "parentAttacker" },
        description = "Target something that attacks the mob's parent")
public class ParentHurtByGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public ParentHurtByGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        // Only mob entities qualify. ParentHurtGoal applies the same check.
        return entity.isMob();
    }

    @Override
    public PathfinderGoal create() {
        return new MythicParentHurtTargetGoal(entity, PathfinderHolder.getNMSEntity(entity));
    }

    /**
     * Target goal that will attack the enemies of the mob's parent.
     */
    public class MythicParentHurtTargetGoal extends PathfinderGoalTarget {
        private final AbstractEntity aiEntity;
        private ActiveMob activeMob = null;
        /**
         * Held weakly so the cache does not stop the parent from being collected; once the
         * reference is cleared, getControllerEntity looks the parent up again.
         */
        private WeakReference<EntityLiving> controllerEntity = null;
        private EntityLiving controllerLastHurt;
        /**
         * Starts at 0 and holds the parent's eq() value as of the last d(); b() compares against
         * it.
         */
        private int timestamp;

        public MythicParentHurtTargetGoal(AbstractEntity aEntity, EntityInsentient mob) {
            super(mob, false);
            this.aiEntity = aEntity;
            this.a(EnumSet.of(PathfinderGoal.Type.d));
        }

        @Override
        public boolean b() {
            if (this.activeMob == null) {
                // Looked up once and then kept; while no instance exists, b() returns false and
                // tries again on its next call. getControllerEntity needs this field to be set.
                this.activeMob = getPlugin().getMobManager().getMythicMobInstance(this.aiEntity);
                if (activeMob == null)
                    return false;
            }
            EntityLiving controller = this.getControllerEntity();
            if (controller == null)
                return false;

            this.controllerLastHurt = controller.ep();
            int lastHurtTimestamp = controller.eq();

            // Example: d() saved 120. While eq() stays 120, b() is false, so the same value never
            // restarts the goal. When eq() becomes 340 and the inherited a(...) check with
            // condition a passes, b() is true.
            return lastHurtTimestamp != this.timestamp && this.a(this.controllerLastHurt, PathfinderTargetCondition.a);
        }

        @Override
        public void d() {
            // Targets the entity that the preceding b() cached, so this only makes sense after b()
            // returned true.
            this.e.setTarget(this.controllerLastHurt, EntityTargetEvent.TargetReason.OWNER_ATTACKED_TARGET, true);
            var controller = getControllerEntity();
            // Recording eq() here is what keeps b() from firing again for the same value.
            if (controller != null)
                this.timestamp = controller.eq();
            super.d();
        }

        private EntityLiving getControllerEntity() {
            if (this.controllerEntity != null && this.controllerEntity.get() != null) {
                return this.controllerEntity.get();
            }

            Optl<AbstractEntity> maybeParent = this.activeMob.getParent();
            if (maybeParent.isPresent()) {
                AbstractEntity aEntity = maybeParent.get();

                // A handle that is not an EntityLiving falls through to null without being cached,
                // so the parent lookup repeats on every call.
                var nmsEntity = ((CraftEntity) aEntity.getBukkitEntity()).getHandle();

                if (nmsEntity == null)
                    return null;
                else if (nmsEntity instanceof EntityLiving livingEntity) {
                    this.controllerEntity = new WeakReference<>(livingEntity);
                    return livingEntity;
                }
            }
            return null;
        }
    }
}
