/*
 * Registers a target goal, enabled only for mobs, that has a Mythic mob attack whatever its
 * owner's ew() returns. create() returns the vanilla owner goal for tamable NMS entities and
 * otherwise the inner goal, which resolves the ActiveMob and then the owner on demand. b() stores
 * the candidate in controllerLastHurt and fires only when the owner's ey() value differs from the
 * one last recorded. d() then targets that candidate and records the new value.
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
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalOwnerHurtByTarget;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

@MythicAIGoal(name = "ownerHurtBy", aliases = { "ownerHurtByTarget", "ownerDamager", "ownerAttacker" }, description = "Target something that attacks the mob's owner")
public class OwnerHurtByGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public OwnerHurtByGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}

    @Override
    public boolean isValid() {
        return entity.isMob();
    }

	@Override
	public PathfinderGoal create() {
		// Tamable animals use the built-in owner goal; others, such as horses, follow the Mythic owner.
		if (PathfinderHolder.getNMSEntity(entity) instanceof EntityTameableAnimal tamable) return new PathfinderGoalOwnerHurtByTarget(tamable);
		return new MythicOwnerHurtByTargetGoal(entity, PathfinderHolder.getNMSEntity(entity));
	}
	
	public class MythicOwnerHurtByTargetGoal extends PathfinderGoalTarget {
		private final AbstractEntity aiEntity;
		private ActiveMob activeMob = null;
		private WeakReference<EntityLiving> controllerEntity = null;
		private EntityLiving controllerLastHurt;
		private int timestamp;

		public MythicOwnerHurtByTargetGoal(AbstractEntity aEntity, EntityInsentient mob) {
			super(mob, false);
			this.aiEntity = aEntity;
			this.a(EnumSet.of(PathfinderGoal.Type.d));
		}

		@Override
		public boolean b() {
			// The ActiveMob is resolved on the first call and cached; while the lookup returns
			// null, the goal stays idle and retries on the next call. getControllerEntity()
			// dereferences activeMob, so it must not run before this succeeds.
			if (activeMob == null) {
				activeMob = getPlugin().getMobManager().getMythicMobInstance(aiEntity);
				if (activeMob == null) {
					return false;
				}
			}
			EntityLiving controller = this.getControllerEntity();
			if (controller == null) {
				return false;
			}
			this.controllerLastHurt = controller.ew();
			int currentTimestamp = controller.ey();
			// Example: timestamp starts at 0 and ey() returns 340, so the values differ and the
			// goal may start if a(...) accepts controllerLastHurt. After d() stores 340, this
			// stays false until ey() changes.
			return currentTimestamp != this.timestamp && this.a(this.controllerLastHurt, PathfinderTargetCondition.a);
		}

		/**
		 * Relies on the controllerLastHurt stored by the b() call just before it. The target is
		 * set through the Bukkit Mob API, and the timestamp is updated only if the owner can still
		 * be resolved.
		 */
		@Override
		public void d() {
			((org.bukkit.entity.Mob)this.aiEntity.getBukkitEntity()).setTarget((LivingEntity)this.controllerLastHurt.getBukkitEntity());
			EntityLiving entityLiving = this.getControllerEntity();
			if (entityLiving != null) {
				this.timestamp = entityLiving.ey();
			}
			super.d();
		}

		/**
		 * Returns the owner while the weak reference still holds it; otherwise it looks up the
		 * owner id through Bukkit.getEntity and BukkitAdapter. A missing, unloaded or non-living
		 * owner yields null and is not cached, so the lookup repeats on later calls.
		 */
		private EntityLiving getControllerEntity() {
			if (this.controllerEntity != null && this.controllerEntity.get() != null) {
				return this.controllerEntity.get();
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
					this.controllerEntity = new WeakReference<>(livingEntity);
					return livingEntity;
				}
			}
			return null;
		}

	}
}
