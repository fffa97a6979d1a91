/*
 * Supplies a mob-only target goal that copies the parent's er() entity onto the mob. It has the
 * same structure as ParentHurtByGoal but reads er() and es() instead of ep() and eq(). b() lazily
 * resolves the active mob and the parent handle, and stores er(). It fires only when es() differs
 * from the value recorded by the last d(). d() then applies the target, so the two calls depend on
 * each other's state.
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
        name = "parentTarget",
        aliases = { "parentHurt", "parentAttack"},
        description = "Target the mob's parent's target")
public class ParentHurtGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public ParentHurtGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        return entity.isMob();
    }

    @Override
    public PathfinderGoal create() {
        return new MythicParentHurtTargetGoal(entity, PathfinderHolder.getNMSEntity(entity));
    }

    public class MythicParentHurtTargetGoal extends PathfinderGoalTarget {
        private final AbstractEntity aiEntity;
        /**
         * Null until b() finds the instance; getControllerEntity dereferences it, so it must only
         * be called after b() has set it.
         */
        private ActiveMob activeMob = null;
        /**
         * A weak cache of the parent's handle that is refilled from the active mob's parent
         * whenever it is empty or has been cleared.
         */
        private WeakReference<EntityLiving> controllerEntity = null;
        private EntityLiving controllerLastHurt;
        /**
         * Defaults to 0, and afterwards holds the es() value seen at the last start.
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
                this.activeMob = getPlugin().getMobManager().getMythicMobInstance(this.aiEntity);
                if (activeMob == null)
                    return false;
            }
            EntityLiving controller = this.getControllerEntity();
            if (controller == null)
                return false;

            // Cached for d(), which sets this entity as the target without asking the parent
            // again.
            this.controllerLastHurt = controller.er();
            int lastHurtTimestamp = controller.es();

            // Example: if the last start recorded es() = 50 and es() is still 50, the result is
            // false. Once es() reads 75, the result depends only on the inherited a(...) check
            // with condition a.
            return lastHurtTimestamp != this.timestamp && this.a(this.controllerLastHurt, PathfinderTargetCondition.a);
        }

        @Override
        public void d() {
            this.e.setTarget(this.controllerLastHurt, EntityTargetEvent.TargetReason.OWNER_ATTACKED_TARGET, true);
            var controller = getControllerEntity();
            // If the parent can no longer be resolved, the old value stays; b() already returns
            // false when there is no controller.
            if (controller != null)
                this.timestamp = controller.es();
            super.d();
        }

        private EntityLiving getControllerEntity() {
            if (this.controllerEntity != null && this.controllerEntity.get() != null) {
                return this.controllerEntity.get();
            }

            Optl<AbstractEntity> maybeParent = this.activeMob.getParent();
            if (maybeParent.isPresent()) {
                AbstractEntity aEntity = maybeParent.get();

                // Casts the adapter's Bukkit entity to CraftEntity to reach the server-side
                // handle. A null handle or a non-living handle yields null, and neither is cached.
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
