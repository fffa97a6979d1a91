/*
 * Registers an AI goal that sets a mob's target from its owner. isValid admits only mobs, and
 * create returns the built-in PathfinderGoalOwnerHurtTarget for an EntityTameableAnimal handle and
 * the inner MythicOwnerHurtTargetGoal for any other. The inner goal looks up its ActiveMob on the
 * first b() call, resolves the owner through the world handler and caches it weakly. b() reads
 * eN() and eO() from the owner and succeeds only when eO() has changed since the last d() and the
 * eN() entity passes the inherited a(...) check. d() sets that entity as the Bukkit target and
 * stores the eO() value.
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
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalOwnerHurtTarget;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

import org.bukkit.craftbukkit.v1_21_R7.entity.CraftEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

@MythicAIGoal(name = "ownerTarget", aliases = {"ownerHurt", "ownerAttack"}, description = "Target the mob's owner's target")
public class OwnerHurtGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public OwnerHurtGoal(AbstractEntity entity, String inputs, MythicLineConfig config) {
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
			return new PathfinderGoalOwnerHurtTarget(tamable);
		} else {
			return new MythicOwnerHurtTargetGoal(this.entity, PathfinderHolder.getNMSEntity(this.entity));
		}
	}

	// Target goal for mobs that are not tamable animals. It follows the owner's last attack target
	// instead of its attacker.
	public class MythicOwnerHurtTargetGoal extends PathfinderGoalTarget {

		private final AbstractEntity aiEntity;
		/**
		 * Filled in lazily by b(); b() keeps returning false, retrying the lookup on each call,
		 * while no ActiveMob exists for aiEntity.
		 */
		private ActiveMob activeMob = null;
		/**
		 * Null until an owner resolves to an EntityLiving; once it is set, getControllerEntity
		 * returns it for as long as it has not been collected.
		 */
		private WeakReference<EntityLiving> controllerEntity = null;
		private EntityLiving controllerLastHurt;
		/**
		 * Holds the eO() value from the last d(); because it starts at 0, an owner whose eO()
		 * returns 0 is ignored by b().
		 */
		private int timestamp;

		public MythicOwnerHurtTargetGoal(AbstractEntity entity, EntityInsentient mob) {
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
				this.controllerLastHurt = controller.eN();
				int hurtTimestamp = controller.eO();
				// Example: timestamp 0 and eO() of 45 pass the first test; after d() stores 45,
				// the same owner gives false until eO() changes.
				return hurtTimestamp != this.timestamp && this.a(this.controllerLastHurt, PathfinderTargetCondition.a);
			}
		}

		public void d() {
			((Mob) this.aiEntity.getBukkitEntity()).setTarget((LivingEntity) this.controllerLastHurt.getBukkitEntity());
			// The owner is resolved again here; when that fails, timestamp is left unchanged and
			// b() can succeed again on the same eO() value.
			EntityLiving currentController = this.getControllerEntity();
			if (currentController != null) {
				this.timestamp = currentController.eO();
			}

			super.d();
		}

		private EntityLiving getControllerEntity() {
			// A live cached owner short-circuits the lookup, so changes to the ActiveMob's owner
			// are not picked up until the cached handle is collected.
			if (this.controllerEntity != null && this.controllerEntity.get() != null) {
				return this.controllerEntity.get();
			}
			// An empty owner, or a null result from the world handler's getEntity, both leave
			// maybeOwner empty and end in a null return.
			Optl<AbstractEntity> maybeOwner = Optl.ofNullable(this.activeMob.getOwner().map(getPlugin().getVolatileCodeHandler().getWorldHandler()::getEntity).orElse(null));
			if (maybeOwner.isPresent()) {
				AbstractEntity aEntity = maybeOwner.get();
				Entity nmsEntity = ((CraftEntity) aEntity.getBukkitEntity()).getHandle();
				if (nmsEntity == null) {
					return null;
				}

				// A non-living handle is neither returned nor cached, so the owner is looked up
				// again on the next call.
				if (nmsEntity instanceof EntityLiving livingEntity) {
					this.controllerEntity = new WeakReference<EntityLiving>(livingEntity);
					return livingEntity;
				}
			}

			return null;
		}
	}
}
