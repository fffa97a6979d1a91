/*
 * Makes a mob target whatever its owner last attacked. Tamable animals get the vanilla goal. Other
 * mobs get the inner goal, which finds the owner through the ActiveMob's owner UUID. Its canUse
 * reads the owner's last-hurt mob and that timestamp, and start copies the victim into the Bukkit
 * target and records the timestamp, so each of the owner's attacks triggers the goal at most once.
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
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.bukkit.craftbukkit.entity.CraftEntity;

@MythicAIGoal(name = "ownerTarget", aliases = {"ownerHurt", "ownerAttack" }, description = "Target the mob's owner's target")
public class OwnerHurtGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    
    public OwnerHurtGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        return this.entity.isMob();
    }

    @Override
    public Goal create() {
        // Tamable animals use the built-in goal; others follow the Mythic owner.
        if (PathfinderHolder.getNMSEntity(entity) instanceof TamableAnimal tamableAnimal) {
            return new OwnerHurtTargetGoal(tamableAnimal);
        } else {
            return new MythicOwnerHurtTargetGoal(entity, PathfinderHolder.getNMSEntity(entity));
        }
    }

    public class MythicOwnerHurtTargetGoal extends TargetGoal {
        private final AbstractEntity aiEntity;
        /**
         * Set by the first canUse that finds it; getControllerEntity dereferences it, so canUse
         * must have set it first.
         */
        private ActiveMob activeMob = null;

        /**
         * Weak, so the goal does not keep the owner alive; a cleared reference makes
         * getControllerEntity look the owner up again.
         */
        private WeakReference<LivingEntity> controllerEntity = null;
        private LivingEntity controllerLastHurt;
        /**
         * Timestamp of the owner's attack already handled; starts at 0.
         */
        private int timestamp;

        public MythicOwnerHurtTargetGoal(AbstractEntity aEntity, Mob mob) {
            super(mob, false);
            aiEntity = aEntity;
            // Only the TARGET flag is claimed, leaving movement goals free to run alongside it.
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

            // Example: the owner struck something at timestamp 800 while this goal holds 0, so
            // canUse succeeds if canAttack allows the victim. Once start stores 800, canUse is
            // false until the owner attacks again.
            controllerLastHurt = controller.getLastHurtMob();
            int i = controller.getLastHurtMobTimestamp();
            return i != this.timestamp && this.canAttack(controllerLastHurt, TargetingConditions.DEFAULT);
        }

        @Override
        public void start() {
            ((org.bukkit.entity.Mob) aiEntity.getBukkitEntity()).setTarget(controllerLastHurt.getBukkitEntity());
            final LivingEntity entityliving = getControllerEntity();

            if (entityliving != null) {
                // Recording the timestamp before super.start keeps one attack from restarting the
                // goal.
                this.timestamp = entityliving.getLastHurtMobTimestamp();
            }

            super.start();
        }

        private LivingEntity getControllerEntity() {
            if (controllerEntity != null && controllerEntity.get() != null)
                return controllerEntity.get();

            // The owner UUID goes through Bukkit.getEntity; if no owner is set or Bukkit finds no
            // entity, the result is null and canUse returns false.
            Optl<AbstractEntity> maybeOwner = Optl.ofNullable(activeMob.getOwner().map(org.bukkit.Bukkit::getEntity).map(io.lumine.mythic.bukkit.BukkitAdapter::adapt).orElse(null));
            if (maybeOwner.isPresent()) {
                AbstractEntity aEntity = maybeOwner.get();
                Entity nmsEntity = ((CraftEntity) aEntity.getBukkitEntity()).getHandle();

                // Only living owners are cached; any other owner entity makes the goal unusable.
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
