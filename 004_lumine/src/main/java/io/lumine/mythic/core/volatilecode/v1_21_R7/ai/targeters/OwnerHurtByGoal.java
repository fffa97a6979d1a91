/*
 * Registers an AI goal that points a mob at an entity read from its owner. isValid admits only
 * mobs, and create picks the built-in PathfinderGoalOwnerHurtByTarget when the handle is an
 * EntityTameableAnimal and the inner MythicOwnerHurtByTargetGoal otherwise. The inner goal finds
 * its ActiveMob lazily in b(), resolves the owner through the world handler and keeps it in a weak
 * reference. b() succeeds when the owner's eM() value differs from the one last recorded and the
 * entity from eK() passes the inherited a(...) check. d() then sets that entity as the Bukkit
 * target and records the eM() value.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.utils.serialize.Optl;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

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

import org.bukkit.craftbukkit.v1_21_R7.entity.CraftEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

@MythicAIGoal(name = "ownerHurtBy", aliases = {"ownerHurtByTarget", "ownerDamager", "ownerAttacker"}, description = "Target something that attacks the mob's owner")
public class OwnerHurtByGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public OwnerHurtByGoal(AbstractEntity entity, String inputs, MythicLineConfig config) {
		super(entity, inputs, config);
	}

	@Override
	public boolean isValid() {
		return this.entity.isMob();
	}

	@Override
	public PathfinderGoal create() {
		// Tamable animals use the built-in owner goal; others, such as horses, follow the Mythic
		// owner.
		if (PathfinderHolder.getNMSEntity(this.entity) instanceof EntityTameableAnimal tamable) {
			return new PathfinderGoalOwnerHurtByTarget(tamable);
		} else {
			return new MythicOwnerHurtByTargetGoal(this.entity, PathfinderHolder.getNMSEntity(this.entity));
		}
	}

	// Target goal for mobs that are not tamable animals; it reads the owner from the ActiveMob record.
	public class MythicOwnerHurtByTargetGoal extends PathfinderGoalTarget {

		private final AbstractEntity aiEntity;
		/**
		 * Stays null until b() finds the ActiveMob for aiEntity; while that lookup returns null,
		 * b() retries on every call and returns false.
		 */
		private ActiveMob activeMob = null;
		/**
		 * Null until the first successful owner lookup; the weak reference does not stop the
		 * owner's handle from being collected.
		 */
		private WeakReference<EntityLiving> controllerEntity = null;
		private EntityLiving controllerLastHurt;
		/**
		 * Last eM() value recorded by d(); it starts at 0, so an owner whose eM() still returns 0
		 * never makes b() succeed.
		 */
		private int timestamp;

		public MythicOwnerHurtByTargetGoal(AbstractEntity entity, EntityInsentient mob) {
			super(mob, false);
			this.aiEntity = entity;
			this.a(EnumSet.of(Type.d));
		}

		public boolean b() {
			if (this.activeMob == null) {
				this.activeMob = getPlugin().getMobManager().getMythicMobInstance(this.aiEntity);
				if (this.activeMob == null) {
					return false;
				}
			}

			EntityLiving controller = this.getControllerEntity();
			if (controller == null) {
				return false;
			} else {
				this.controllerLastHurt = controller.eK();
				int hurtTimestamp = controller.eM();
				// Example: with timestamp 0 and eM() returning 120, b() goes on to the a(...)
				// check; once d() stores 120, b() returns false until eM() returns another value.
				return hurtTimestamp != this.timestamp && this.a(this.controllerLastHurt, PathfinderTargetCondition.a);
			}
		}

		public void d() {
			((Mob) this.aiEntity.getBukkitEntity()).setTarget((LivingEntity) this.controllerLastHurt.getBukkitEntity());
			// Reads eM() from a freshly resolved owner; if the owner can no longer be resolved,
			// timestamp keeps its old value.
			EntityLiving currentController = this.getControllerEntity();
			if (currentController != null) {
				this.timestamp = currentController.eM();
			}

			super.d();
		}

		private EntityLiving getControllerEntity() {
			// While the weak reference still holds the owner it is returned without re-reading the
			// ActiveMob, so a new owner is seen only after the old handle is collected.
			if (this.controllerEntity != null && this.controllerEntity.get() != null) {
				return this.controllerEntity.get();
			}
			// An absent owner, or a world-handler lookup that gives null, leaves maybeOwner empty
			// and the method returns null.
			Optl<AbstractEntity> maybeOwner = Optl.ofNullable(this.activeMob.getOwner().map(getPlugin().getVolatileCodeHandler().getWorldHandler()::getEntity).orElse(null));
			if (maybeOwner.isPresent()) {
				AbstractEntity aEntity = maybeOwner.get();
				Entity nmsEntity = ((CraftEntity) aEntity.getBukkitEntity()).getHandle();
				if (nmsEntity == null) {
					return null;
				}

				// A handle that is not an EntityLiving is not cached, so the lookup runs again on
				// the next call.
				if (nmsEntity instanceof EntityLiving livingEntity) {
					this.controllerEntity = new WeakReference<EntityLiving>(livingEntity);
					return livingEntity;
				}
			}

			return null;
		}
	}
}
