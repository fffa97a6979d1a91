/*
 * Registers a target goal for mobs that points a Mythic mob at the entity its owner's ez()
 * returns. create() uses the vanilla owner goal when the NMS entity is tamable. Otherwise the
 * inner goal finds the owner through the ActiveMob and caches it weakly. On each b() call it
 * compares the owner's eA() value with the one last acted on, so d() retargets once per change.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.utils.serialize.Optl;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTameableAnimal;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalOwnerHurtTarget;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

@MythicAIGoal(name = "ownerTarget", aliases = { "ownerHurt", "ownerAttack" }, description = "Target the mob's owner's target")
public class OwnerHurtGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public OwnerHurtGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}

    @Override
    public boolean isValid() {
        return entity.isMob();
    }

	@Override
	public PathfinderGoal create() {
		// Tamable animals use the built-in owner goal; others, such as horses, follow the Mythic owner.
		if (PathfinderHolder.getNMSEntity(entity) instanceof EntityTameableAnimal tamable) return new PathfinderGoalOwnerHurtTarget(tamable);
		// Non-tamable entities take this path, so the owner comes from the ActiveMob rather than
		// from the NMS entity itself.
		return new MythicOwnerHurtTargetGoal(entity, PathfinderHolder.getNMSEntity(entity));
	}

	public class MythicOwnerHurtTargetGoal extends PathfinderGoalTarget {

		private final AbstractEntity aiEntity;
		private ActiveMob activeMob = null;
		/**
		 * A weak reference, so it does not keep the owner alive; once it is cleared,
		 * getControllerEntity() looks the owner up again.
		 */
		private WeakReference<EntityLiving> controllerEntity = null;
		private EntityLiving controllerLastHurt;
		/**
		 * Holds the eA() value recorded by the last d(). It begins at 0, so an owner whose eA() is
		 * still 0 never triggers the goal.
		 */
		private int timestamp;

		public MythicOwnerHurtTargetGoal(AbstractEntity aEntity, EntityInsentient mob) {
			super(mob, false);
			this.aiEntity = aEntity;
			this.a(EnumSet.of(PathfinderGoal.Type.d));
		}

		@Override
		public boolean b() {
			if (activeMob == null) {
				activeMob = getPlugin().getMobManager().getMythicMobInstance(aiEntity);
				if (activeMob == null) {
					return false;
				}
			}
			EntityLiving controller = getControllerEntity();
			if (controller == null) {
				return false;
			}
			controllerLastHurt = controller.ez();
			int currentTimestamp = controller.eA();
			// Example: timestamp is 90 from the previous start and eA() now returns 150, so the
			// goal may start if a(...) accepts controllerLastHurt. Had eA() stayed at 90, this
			// would return false.
			return currentTimestamp != timestamp && a(controllerLastHurt, PathfinderTargetCondition.a);
		}

		/**
		 * Expects b() to have just returned true, since it aims the mob's Bukkit Mob at the
		 * controllerLastHurt that call stored.
		 */
		@Override
		public void d() {
			((Mob)aiEntity.getBukkitEntity()).setTarget((LivingEntity)controllerLastHurt.getBukkitEntity());
			EntityLiving entityLiving = getControllerEntity();
			if (entityLiving != null) {
				this.timestamp = entityLiving.eA();
			}
			super.d();
		}

		/**
		 * Resolution order: the cached weak reference first, then the ActiveMob owner id via
		 * Bukkit.getEntity, then the CraftEntity handle. The handle is cached only when it is an
		 * EntityLiving.
		 */
		private EntityLiving getControllerEntity() {
			if (controllerEntity != null && controllerEntity.get() != null) {
				return controllerEntity.get();
			}
			// Get the owner and set it into a entityliving
			Optl<AbstractEntity> maybeOwner = Optl.ofNullable(activeMob.getOwner().map(org.bukkit.Bukkit::getEntity).map(io.lumine.mythic.bukkit.BukkitAdapter::adapt).orElse(null));
			if (maybeOwner.isPresent()) {
				AbstractEntity aEntity = maybeOwner.get();
				Entity nmsEntity = ((CraftEntity)aEntity.getBukkitEntity()).getHandle();
				if (nmsEntity == null) {
					return null;
				}
				if (nmsEntity instanceof EntityLiving livingEntity) {
					controllerEntity = new WeakReference<>(livingEntity);
					return livingEntity;
				}
			}
			return null;
		}

	}
}
