/*
 * Makes a mob target whatever its Mythic parent last attacked, with no vanilla branch for tamable
 * animals. The inner goal gets the parent from the ActiveMob. Its canUse reads the parent's
 * last-hurt mob and timestamp, and start copies that victim into the Bukkit target and stores the
 * timestamp, so each of the parent's attacks triggers the goal at most once.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.utils.serialize.Optl;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.bukkit.craftbukkit.entity.CraftEntity;

@MythicAIGoal(name = "parentTarget", aliases = {"parentHurt", "parentAttack" }, description = "Target the mob's parent's target")
public class ParentHurtGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public ParentHurtGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        return this.entity.isMob();
    }

    @Override
    public Goal create() {
        return new MythicParentHurtTargetGoal(entity, PathfinderHolder.getNMSEntity(entity));
    }

    public class MythicParentHurtTargetGoal extends TargetGoal {
        private final AbstractEntity aiEntity;
        /**
         * Set by the first canUse that finds it; getControllerEntity dereferences it unchecked, so
         * canUse must have set it first.
         */
        private ActiveMob activeMob = null;

        /**
         * Weak, so the goal does not keep the parent alive; a cleared reference makes it fetch the
         * parent again.
         */
        private WeakReference<LivingEntity> controllerEntity = null;
        private LivingEntity controllerLastHurt;
        /**
         * Timestamp of the parent's attack already handled; starts at 0.
         */
        private int timestamp;

        public MythicParentHurtTargetGoal(AbstractEntity aEntity, Mob mob) {
            super(mob, false);
            aiEntity = aEntity;
            // Only the TARGET flag is claimed, so movement goals can still run.
            setFlags(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            if (activeMob == null) {
                activeMob = getPlugin().getMobManager().getMythicMobInstance(aiEntity);
                if (activeMob == null) {
                    return false;
                }
            }

            LivingEntity controller = getControllerEntity();
            if (controller == null)
                return false;

            // Example: the parent hit something at timestamp 300 while this goal holds 0, so
            // canUse succeeds if canAttack allows it. Once start stores 300, canUse is false until
            // the parent attacks again.
            controllerLastHurt = controller.getLastHurtMob();
            int i = controller.getLastHurtMobTimestamp();
            return i != this.timestamp && this.canAttack(controllerLastHurt, TargetingConditions.DEFAULT);
        }

        @Override
        public void start() {
            ((org.bukkit.entity.Mob) aiEntity.getBukkitEntity()).setTarget(controllerLastHurt.getBukkitEntity());
            final LivingEntity entityliving = getControllerEntity();

            if (entityliving != null) {
                // Storing the timestamp before super.start keeps one attack from restarting the
                // goal.
                this.timestamp = entityliving.getLastHurtMobTimestamp();
            }

            super.start();
        }

        private LivingEntity getControllerEntity() {
            if (controllerEntity != null && controllerEntity.get() != null)
                return controllerEntity.get();

            // Without a parent this yields null, and canUse returns false.
            Optl<AbstractEntity> maybeParent = activeMob.getParent();
            if (maybeParent.isPresent()) {
                AbstractEntity aEntity = maybeParent.get();
                Entity nmsEntity = ((CraftEntity) aEntity.getBukkitEntity()).getHandle();

                // Only living parents are cached; any other parent entity makes the goal unusable.
                if (nmsEntity != null && nmsEntity instanceof LivingEntity livingEntity) {
                    controllerEntity = new WeakReference<>(livingEntity);
                    return livingEntity;
                } else {
                    return null;
                }
            }
            return null;
        }

    }
}
