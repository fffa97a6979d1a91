/*
 * Shows a projectile as a real arrow, spectral arrow or trident entity. The entity is spawned
 * facing the flight direction and steered on each tick toward the projectile's simulated location.
 * Each tracker cancels any damage dealt by its own entity, so the entity itself causes no damage.
 * spawn adds the entity to Projectile.BULLET_ENTITIES, and despawn removes it from there and from
 * the world.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.Location;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.entity.Trident;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.util.Vector;

import java.util.Locale;

public class ArrowBullet extends ProjectileBullet {

	@MythicField(name = "arrowType", description = "    The type of arrow to use if the bullet type is ARROW\n" +
			"    Arrow Types:\n" +
			"    - NORMAL\n" +
			"    - SPECTRAL\n" +
			"    - TRIDENT\n", defValue = "NORMAL")
	protected ArrowType arrowType;

	protected enum ArrowType {
		NORMAL,
		SPECTRAL,
		TRIDENT;
	}

	public ArrowBullet(ProjectileBulletType type, SkillMechanic projectile,
					   MythicLineConfig config) {
		super(type, projectile, config);

		// Both bulletarrowtype and arrowtype are accepted, and NORMAL is used when neither is set.
		String strArrowType = config.getString(new String[]{"bulletarrowtype", "arrowtype"}, "NORMAL");

		try {
			// The name is case-insensitive. If it is invalid, arrowType falls back to NORMAL.
			this.arrowType = ArrowType.valueOf(strArrowType.toUpperCase(Locale.ROOT));
		} catch (Throwable ex) {
			this.arrowType = ArrowType.NORMAL;
			MythicLogger.errorMechanicConfig(projectile, config, "Invalid bullet arrow type specified");
		}
	}

	@Override
	public BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {
		return new ArrowBulletTracker(projectile, target);
	}

	@Override
	public boolean isVirtual() {
		return false;
	}

	public class ArrowBulletTracker extends BulletTracker {
		protected AbstractEntity bullet;

		public ArrowBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
			super(projectile, target);

			// The subscription is bound to the projectile, so it shares the projectile's lifetime.
			// The null filter skips events that arrive before spawn, or after spawn returned
			// early.
			Events.subscribe(EntityDamageByEntityEvent.class)
					.filter(event -> this.bullet != null)
					.filter(event -> event.getDamager() != null)
					.filter(event -> event.getDamager().getUniqueId().equals(this.bullet.getUniqueId()))
					.handler(event -> {
						event.setCancelled(true);
					})
					.bindWith(projectile);
		}

		@Override
		public void spawn(AbstractLocation start) {
			Location loc = BukkitAdapter.adapt(start);

			AbstractVector velocity = getProjectile().getCurrentVelocity();
			// A zero velocity cannot be normalized, so no entity is spawned. bullet then stays
			// null, and tick and despawn skip it.
			if (velocity.lengthSquared() == 0) {
				return; // Don't spawn without velocity
			}
			AbstractVector delta = velocity.clone()
					.normalize()
					.multiply(getProjectile().getVelocityMagnitude() / 7.6);

			// Yaw: horizontal rotation (Y-axis)
			double yawRad = Math.atan2(delta.getX(), delta.getZ());
			float yawDeg = (float) Math.toDegrees(-yawRad);

			// Pitch: vertical rotation (X-axis)
			double horizontal = Math.sqrt(delta.getX() * delta.getX() + delta.getZ() * delta.getZ());
			double pitchRad = Math.atan2(-delta.getY(), horizontal);
			float pitchDeg = (float) Math.toDegrees(pitchRad);

			loc.setYaw(yawDeg);
			loc.setPitch(pitchDeg);

			// Only NORMAL is set up inside the spawn callback, where its velocity ends up as the
			// unit facing vector. The shared settings below then apply to all three types.
			AbstractArrow entity = switch (arrowType) {
				case NORMAL -> loc.getWorld().spawn(loc, Arrow.class, projectile -> {
					projectile.setVelocity(BukkitAdapter.adapt(velocity));
					projectile.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
					projectile.setPierceLevel(125);
					projectile.setTicksLived(Integer.MAX_VALUE);
					projectile.setInvulnerable(true);
					projectile.setGravity(false);
					projectile.setRotation(yawDeg, pitchDeg);

					Vector finalVector = loc.getDirection().multiply(1);

					projectile.setVelocity(finalVector);
				});
				case SPECTRAL -> loc.getWorld().spawn(loc, SpectralArrow.class);
				case TRIDENT -> loc.getWorld().spawn(loc, Trident.class);
			};

			entity.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
			entity.setPierceLevel(125);
			entity.setTicksLived(Integer.MAX_VALUE);
			entity.setInvulnerable(true);
			entity.setGravity(false);

			this.bullet = BukkitAdapter.adapt(entity);
			// This replaces any velocity set in the spawn callback with the projectile's own
			// velocity.
			this.bullet.setVelocity(velocity);

			Projectile.BULLET_ENTITIES.add(this.bullet);

			// The rotation is applied through the version-specific entity handler, and the hitbox
			// is shrunk to zero width and height.
			getPlugin().getVolatileCodeHandler().getEntityHandler().setEntityRotation(this.bullet, pitchDeg, yawDeg);
			getPlugin().getVolatileCodeHandler().getEntityHandler().setHitBox(bullet, 0, 0);

			// Remove the bullet right away if the projectile has already terminated
			if (getProjectile().hasTerminated()) {
				this.bullet.remove();
			}
		}

		@Override
		public void tick(AbstractLocation origin) {
			if (this.bullet == null) {
				return;
			}
			// The new velocity points from the entity toward the projectile's location, at the
			// projectile's speed. For example, positions (0,0,0) and (0,0,2) at magnitude 1.5 give
			// (0,0,1.5).
			var oldPosition = this.bullet.getLocation().toVector();
			var newPosition = this.getProjectile().getCurrentLocation().toVector();

			var velocity = newPosition.subtract(oldPosition)
					.normalize()
					.multiply(this.getProjectile().getVelocityMagnitude());

			// When the two positions are equal, normalizing a zero vector produces non-finite
			// values, so the projectile's current velocity is used instead.
			if (velocity.isFinite()) {
				this.bullet.setVelocity(velocity);
			} else {
				this.bullet.setVelocity(this.getProjectile().getCurrentVelocity());
			}
		}

		@Override
		public void despawn() {
			if (this.bullet == null) {
				return;
			}
			this.bullet.remove();
			// The entity is also dropped from the shared registry that spawn added it to.
			Projectile.BULLET_ENTITIES.remove(this.bullet);
		}
	}
}
