/*
 * Registers the parentHurtBy AI goal, which aims a Mythic mob at an entity read from its parent.
 * create() builds the inner goal around the mob's game entity. The inner b() looks up the
 * ActiveMob on first use, reaches the parent through a weakly cached reference and keeps the
 * parent's ei() entity. d() targets that entity and saves the parent's ej() value, so the same
 * value does not fire twice. b() must succeed before d(), since d() reads the entity and the
 * ActiveMob that b() fills in.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.utils.serialize.Optl;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

import org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity;
import org.bukkit.event.entity.EntityTargetEvent;

@MythicAIGoal(
        name = "parentHurtBy",
        aliases = {"parentHurtByTarget", "parentDamager", "parentAttacker"},
        description = "Target something that attacks the mob's parent"
)
public class ParentHurtByGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public ParentHurtByGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        // Only mobs qualify, because the inner goal is constructed with an EntityInsentient.
        return entity.isMob();
    }

    @Override
    public PathfinderGoal create() {
        return new MythicParentHurtTargetGoal(entity, PathfinderHolder.getNMSEntity(entity));
    }

    public class MythicParentHurtTargetGoal extends PathfinderGoalTarget {

        private final AbstractEntity aiEntity;
        private ActiveMob activeMob = null;
        private WeakReference<EntityLiving> controllerEntity = null;
        private EntityLiving controllerLastHurt;
        /**
         * Holds the last ej() value saved by d(). It starts at 0, so while the parent's value is
         * also 0 the goal never triggers.
         */
        private int timestamp;

        public MythicParentHurtTargetGoal(AbstractEntity aEntity, EntityInsentient mob) {
            super(mob, false);
            this.aiEntity = aEntity;
            this.a(EnumSet.of(Type.d));
        }

        @Override
        public boolean b() {
            if (activeMob == null) {
                activeMob = getPlugin().getMobManager().getMythicMobInstance(aiEntity);
                // While the entity is not yet an ActiveMob the goal stays idle, and the lookup is
                // retried on the next call.
                if (activeMob == null) return false;
            }

            EntityLiving controller = getControllerEntity();
            if (controller == null) return false;
            controllerLastHurt = controller.ei();

            int hurtTimestamp = controller.ej();
            // Example: timestamp is 0 and the parent reports 1200, so the values differ and the
            // inherited a(...) check decides. Once d() stores 1200, this returns false until the
            // parent reports another value.
            return hurtTimestamp != timestamp && this.a(this.controllerLastHurt, PathfinderTargetCondition.a);
        }

        @Override
        public void d() {
            this.e.setTarget(this.controllerLastHurt, EntityTargetEvent.TargetReason.OWNER_ATTACKED_TARGET, true);

            EntityLiving parentController = getControllerEntity();
            if (parentController != null) {
                timestamp = parentController.ej();
            }

            super.d();
        }

        private EntityLiving getControllerEntity() {
            // This only checks that the referent has not been cleared. Once cached, the parent is
            // not looked up again, even if the mob's parent changes.
            if (controllerEntity != null && controllerEntity.get() != null)
                return controllerEntity.get();

            Optl<AbstractEntity> maybeParent = activeMob.getParent();
            if (maybeParent.isPresent()) {
                final AbstractEntity aEntity = maybeParent.get();

                // We can't insure entity is alive or loaded
                Entity nmsEntity = ((CraftEntity) aEntity.getBukkitEntity()).getHandle();
                if (nmsEntity == null) return null;

                // A parent that is not an EntityLiving is never cached, so each call repeats the
                // lookup and returns null.
                if (nmsEntity instanceof EntityLiving) {
                    EntityLiving living = (EntityLiving) nmsEntity;
                    controllerEntity = new WeakReference<>(living);
                    return living;
                }
            }
            return null;
        }
    }
}
