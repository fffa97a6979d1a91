/*
 * Makes a mob target whatever last hurt its owner. Tamable animals get the vanilla goal. Other
 * mobs get the inner goal, which finds the owner through the ActiveMob's owner UUID. Its canUse
 * polls the owner's last attacker and that hit's timestamp, and start sets the Bukkit target and
 * records the timestamp, so each hit triggers the goal at most once.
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
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.bukkit.craftbukkit.entity.CraftEntity;

@MythicAIGoal(name = "ownerHurtBy", aliases = {"ownerHurtByTarget", "ownerDamager", "ownerAttacker" }, description = "Target something that attacks the mob's owner")
public class OwnerHurtByGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public OwnerHurtByGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        return this.entity.isMob();
    }

    @Override
    public Goal create() {
        // Tamable animals use the built-in goal, which follows the tame owner; others use the
        // Mythic owner.
        if (PathfinderHolder.getNMSEntity(entity) instanceof TamableAnimal tamable) {
            return new OwnerHurtByTargetGoal(tamable);
        } else {
            return new MythicOwnerHurtByTargetGoal(entity, PathfinderHolder.getNMSEntity(entity));
        }
    }

    public class MythicOwnerHurtByTargetGoal extends TargetGoal {
        private final AbstractEntity aiEntity;
        /**
         * Filled by the first canUse that finds it and kept afterwards; getControllerEntity
         * dereferences it, so it must be set first.
         */
        private ActiveMob activeMob = null;

        /**
         * Held weakly so the goal does not keep the owner alive; once cleared, the owner is looked
         * up again.
         */
        private WeakReference<LivingEntity> controllerEntity = null;
        private LivingEntity controllerLastHurt;
        /**
         * Owner hurt timestamp already acted on; starts at 0.
         */
        private int timestamp;

        public MythicOwnerHurtByTargetGoal(AbstractEntity aEntity, Mob mob) {
            super(mob, false);
            aiEntity = aEntity;
            // Claims only the TARGET flag, so the goal selector can run it alongside movement
            // goals.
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

            // Example: the owner was hit at timestamp 1200 while this goal holds 0, so canUse
            // passes if canAttack agrees. After start stores 1200, canUse stays false until a
            // newer hit changes the value.
            controllerLastHurt = controller.getLastHurtByMob();
            int i = controller.getLastHurtByMobTimestamp();
            return i != this.timestamp && this.canAttack(controllerLastHurt, TargetingConditions.DEFAULT);
        }

        @Override
        public void start() {
            ((org.bukkit.entity.Mob) aiEntity.getBukkitEntity()).setTarget(controllerLastHurt.getBukkitEntity());
            final LivingEntity entityliving = getControllerEntity();

            if (entityliving != null) {
                // Storing the timestamp before super.start keeps the same hit from starting the
                // goal again.
                this.timestamp = entityliving.getLastHurtByMobTimestamp();
            }

            super.start();
        }

        private LivingEntity getControllerEntity() {
            if (controllerEntity != null && controllerEntity.get() != null)
                return controllerEntity.get();

            // The owner UUID is resolved through Bukkit.getEntity; an unset owner, or one Bukkit
            // cannot find, ends as null and canUse returns false.
            Optl<AbstractEntity> maybeOwner = Optl.ofNullable(activeMob.getOwner().map(org.bukkit.Bukkit::getEntity).map(io.lumine.mythic.bukkit.BukkitAdapter::adapt).orElse(null));
            if (maybeOwner.isPresent()) {
                AbstractEntity aEntity = maybeOwner.get();
                Entity nmsEntity = ((CraftEntity) aEntity.getBukkitEntity()).getHandle();

                // An owner that is not a living entity leaves the cache empty and makes the goal
                // unusable.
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
