/*
 * Gives an active mob hearing by implementing the game's vibration system around the mob's server
 * entity, which is taken from the CraftEntity handle of its Bukkit form. The constructor builds a
 * fresh vibration Data, a VibrationUser and a dynamic listener that wraps this object. tick must
 * then be called each tick: it advances the vibration Ticker with the current data and user, then
 * moves the listener. The user's first a method decides which events are accepted, and its second
 * a method converts a received event to adapter types and passes it to handleDetection with the
 * active mob.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.mobs.MobEars;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftEntity;

public class EntityHearingAid implements MobEars, VibrationSystem {

	/**
	 * Not final, so setVibrationData can swap it; tick and gb read whatever value is current.
	 */
	private Data vibrationData;
	private User vibrationUser;
	private final DynamicGameEventListener<Listener> eventListener;
	private final ActiveMob activeMob;
	private final Entity nmsEntity;

	public EntityHearingAid(ActiveMob activeMob) {
		this.activeMob = activeMob;

		// The adapted entity must be a CraftEntity or this cast throws ClassCastException.
		org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(activeMob.getEntity());
		this.nmsEntity = ((CraftEntity) bukkitEntity).getHandle();

		this.vibrationData = new Data();
		// VibrationUser reads the outer nmsEntity in its constructor, so nmsEntity must be
		// assigned before this line.
		this.vibrationUser = new VibrationUser();

		// Built last because the listener receives this object, and data, user and entity are set
		// by this point.
		this.eventListener = new DynamicGameEventListener<>(new Listener(this));
	}

	@Override
	public void tick() {
		// The Ticker runs before the listener moves. The cast on the next line requires
		// nmsEntity.dI() to be a ServerLevel, while updateEventListener checks this first.
		Ticker.tick(nmsEntity.dI(), this.vibrationData, this.vibrationUser);
		this.eventListener.move((ServerLevel) nmsEntity.dI());
	}

	/**
	 * The callback gets the listener and the level; when nmsEntity.dI() is not a ServerLevel it is
	 * not called at all.
	 */
	public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> biConsumer) {
		Level level = nmsEntity.dI();
		if (level instanceof ServerLevel) {
			ServerLevel serverLevel = (ServerLevel) level;
			biConsumer.accept(this.eventListener, serverLevel);
		}
	}

	// Vibration data accessor, named by the game's interface
	public Data gb() {
		return this.vibrationData;
	}

	// Vibration user accessor, named by the game's interface
	public User gc() {
		return this.vibrationUser;
	}

	public DynamicGameEventListener<Listener> getEventListener() {
		return this.eventListener;
	}

	public ActiveMob getActiveMob() {
		return this.activeMob;
	}

	public Entity getNmsEntity() {
		return this.nmsEntity;
	}

	public void setVibrationData(Data vibrationData) {
		this.vibrationData = vibrationData;
	}

	public void setVibrationUser(User vibrationUser) {
		this.vibrationUser = vibrationUser;
	}

	/**
	 * Compares the five fields in order and returns false at the first mismatch; two nulls count
	 * as equal. Calling canEqual on the other object keeps the check symmetric for subclasses that
	 * override it.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof EntityHearingAid other)) {
			return false;
		}
		if (!other.canEqual(this)) {
			return false;
		}
		Object thisVibrationData = gb();
		Object otherVibrationData = other.gb();
		if (thisVibrationData == null ? otherVibrationData != null : !thisVibrationData.equals(otherVibrationData)) {
			return false;
		}
		Object thisVibrationUser = gc();
		Object otherVibrationUser = other.gc();
		if (thisVibrationUser == null ? otherVibrationUser != null : !thisVibrationUser.equals(otherVibrationUser)) {
			return false;
		}
		Object thisEventListener = getEventListener();
		Object otherEventListener = other.getEventListener();
		if (thisEventListener == null ? otherEventListener != null : !thisEventListener.equals(otherEventListener)) {
			return false;
		}
		Object thisActiveMob = getActiveMob();
		Object otherActiveMob = other.getActiveMob();
		if (thisActiveMob == null ? otherActiveMob != null : !thisActiveMob.equals(otherActiveMob)) {
			return false;
		}
		Object thisNmsEntity = getNmsEntity();
		Object otherNmsEntity = other.getNmsEntity();
		if (thisNmsEntity == null ? otherNmsEntity != null : !thisNmsEntity.equals(otherNmsEntity)) {
			return false;
		}
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof EntityHearingAid;
	}

	@Override
	public int hashCode() {
		// Folds the same five fields as equals: start at 1, then for each field multiply by 59 and
		// add its hash, or 43 for null. With every field null this gives 102, 6061, 357642,
		// 21100921 and finally 1244954382.
		final int PRIME = 59;
		int result = 1;
		Object vibrationData = gb();
		result = result * PRIME + (vibrationData == null ? 43 : vibrationData.hashCode());
		Object vibrationUser = gc();
		result = result * PRIME + (vibrationUser == null ? 43 : vibrationUser.hashCode());
		Object eventListener = getEventListener();
		result = result * PRIME + (eventListener == null ? 43 : eventListener.hashCode());
		Object activeMob = getActiveMob();
		result = result * PRIME + (activeMob == null ? 43 : activeMob.hashCode());
		Object nmsEntity = getNmsEntity();
		result = result * PRIME + (nmsEntity == null ? 43 : nmsEntity.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "EntityHearingAid(vibrationData=" + gb() + ", vibrationUser=" + gc() + ", eventListener="
				+ getEventListener() + ", activeMob=" + getActiveMob() + ", nmsEntity=" + getNmsEntity() + ")";
	}

	@lombok.Data
	private class VibrationUser implements User {
		private final int listenerRadius = 16;
		private final PositionSource positionSource;

		public VibrationUser() {
			// EntityPositionSource follows nmsEntity rather than a fixed block, so the listening
			// point moves with the mob.
			this.positionSource = new EntityPositionSource(nmsEntity, nmsEntity.cF());
		}

		@Override
		public boolean a(ServerLevel level, BlockPos pos, GameEvent event,
				GameEvent.Context context) {
			// An entity that is not a Mob accepts every event. A Mob rejects the event if it is
			// fall flying, if es() is true, or if pos is outside level.w_() bounds. After that,
			// only a living source that passes canTargetEntity, or a projectile whose v() passes
			// it, is accepted; no source or any other source type is rejected.
			if (nmsEntity instanceof Mob mob) {
				if (mob.isFallFlying() || mob.es() || !level.w_().isWithinBounds(pos))
					return false;

				Entity sourceEntity = context.sourceEntity();
				if (sourceEntity instanceof LivingEntity livingEntity) {
					return canTargetEntity(livingEntity);
				} else if (sourceEntity instanceof Projectile projectile) {
					return (projectile.v() == null) ? false : canTargetEntity(projectile.v());
				}
				return false;
			}
			return true;
		}

		@Override
		public void a(ServerLevel level, BlockPos pos, GameEvent event, @Nullable Entity sourceEntity,
				@Nullable Entity projectileOwner, float distance) {
			// Null source or owner stays null in the adapter form; the position becomes a vector
			// of the block coordinates.
			AbstractWorld abstractWorld = BukkitAdapter.adapt(level.getWorld());
			AbstractVector sourcePositionVector = new AbstractVector(pos.getX(), pos.getY(), pos.getZ());
			AbstractEntity abstractSourceEntity = (sourceEntity == null) ? null
					: BukkitAdapter.adapt(sourceEntity.getBukkitEntity());
			AbstractEntity abstractTriggeringEntity = (projectileOwner == null) ? null
					: BukkitAdapter.adapt(projectileOwner.getBukkitEntity());
			// getPath drops the namespace, so only the bare key from BuiltInRegistries.b is passed
			// on.
			String eventName = BuiltInRegistries.b.getKey(event).getPath();

			handleDetection(activeMob, abstractWorld, sourcePositionVector, abstractSourceEntity,
					abstractTriggeringEntity, eventName, distance);
		}

		/**
		 * Null or non-living entities give false. A living entity must pass the
		 * no-creative-or-spectator selector, must not be a passenger of this entity, must not be an
		 * allay or skeleton horse, and must not be visually swimming.
		 */
		public boolean canTargetEntity(@Nullable Entity entity) {
			// Besides the checks listed above, the entity must give the same dI() as nmsEntity,
			// must give false for es(), and its cE() must lie within nmsEntity.dI().w_() bounds.
			// Passengers are compared as Bukkit entities.
			if (entity instanceof LivingEntity livingEntity) {
				return (nmsEntity.dI() == entity.dI() && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity)
						&& !nmsEntity.getBukkitEntity().getPassengers().contains(entity.getBukkitEntity()) && livingEntity.ae() != EntityType.ALLAY
						&& livingEntity.ae() != EntityType.SKELETON_HORSE && !livingEntity.isVisuallySwimming()
						&& !livingEntity.es()
						&& nmsEntity.dI().w_().isWithinBounds(livingEntity.cE()));
			}
			return false;
		}

	}

}
