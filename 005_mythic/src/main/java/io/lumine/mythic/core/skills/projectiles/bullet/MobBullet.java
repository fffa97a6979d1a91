/*
 * Makes a projectile's bullet a real spawned MythicMob that follows the projectile, so isVirtual
 * reports false. The constructor reads the bullet settings, but the mob type is looked up later in
 * a queued second pass. Each projectile gets a MobBulletTracker from create. Its spawn places the
 * mob, tick teleports it to the projectile's previous location, and despawn removes it and drops
 * it from the shared Projectile.BULLET_ENTITIES set. Event subscriptions made for each tracker
 * block right-clicks on the mob and, when the bullet is killable, end the projectile once the mob
 * is hit.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class MobBullet extends ProjectileBullet {
	/**
	 * Starts null and is set only when the queued second pass runs; an unknown name leaves it
	 * null. spawn calls it directly, so it must be resolved by then.
	 */
	@MythicField(name = "mobType", aliases = {"mob", "mm"}, description = "The mythicmob to spawn as the bullet type", defValue = "SkeletalKnight")
	protected MythicMob bulletMob = null;
	@MythicField(name = "bulletSpin", aliases = "bspin", description = "Makes the bullet spin", defValue = "0")
	protected float bulletSpin;
	@MythicField(name = "bulletMatchDirection", aliases = "bmd", description = "Make the bullet face where the projectile is facing", defValue = "false")
	protected boolean bulletMatchDirection;
	@MythicField(name = "bulletKillable", aliases = "bk", description = "Allow other entities to damage the projectile bullet", defValue = "false")
	protected boolean bulletKillable;

	public MobBullet(ProjectileBulletType type, Projectile projectile, MythicLineConfig config) {
		super(type, projectile, config);

		this.bulletSpin = config.getFloat(new String[]{"bulletspin", "bspin"}, 0.0F);
		this.bulletMatchDirection = config.getBoolean(new String[]{"bulletmatchdirection", "bmd"}, false);
		this.bulletKillable = config.getBoolean(new String[]{"bulletkillable", "bk"}, false);

		// The mob name is read and looked up inside the manager's queued second pass, not here, so
		// bulletMob is still null when the constructor returns.
		projectile.getManager().queueSecondPass(() -> {
			String mobType = config.getString(new String[]{"mob", "mobtype", "mm"}, "SkeletalKnight");
			// orElseGet(() -> null) turns an empty Optional into null, which the check below
			// reports as a config error.
			bulletMob = getPlugin().getMobManager().getMythicMob(mobType).orElseGet(() -> null);

			if (this.bulletMob == null) {
				MythicLogger.errorMechanicConfig(this.getProjectileMechanic(), config,"Invalid bullet mob type specified");
			}
		});
	}

	@Override
	public BulletTracker create(Projectile.ProjectileTracker projectile, AbstractEntity target) {
		return new MobBulletTracker(projectile, target);
	}

	@Override
	public boolean isVirtual() {
		return false;
	}

	public class MobBulletTracker extends BulletTracker {
		protected AbstractEntity bullet;

		public MobBulletTracker(Projectile.ProjectileTracker projectile, AbstractEntity target) {
			super(projectile, target);

			// Right-clicks on this tracker's bullet mob are cancelled; the subscription is bound
			// to the projectile tracker.
			Events.subscribe(PlayerInteractEntityEvent.class)
					.filter(event -> event.getRightClicked() != null)
					.filter(event -> event.getRightClicked().getUniqueId().equals(this.bullet.getUniqueId()))
					.handler(event -> event.setCancelled(true))
					.bindWith(projectile);

			// Only killable bullets listen for damage: any entity-on-entity hit on the mob
			// terminates the whole projectile.
			if (MobBullet.this.bulletKillable) {
				Events.subscribe(EntityDamageByEntityEvent.class)
						.filter(event -> event.getEntity() != null)
						.filter(event -> event.getEntity().getUniqueId().equals(this.bullet.getUniqueId()))
						.handler(event -> projectile.terminate())
						.bindWith(projectile);
			}
		}

		@Override
		public void spawn(AbstractLocation start) {
			// The mob spawns 1.35 blocks below the projectile's previous location, the same
			// vertical offset that tick uses.
			AbstractLocation l = this.getProjectile().getPreviousLocation().clone().subtract(0, 1.35, 0);
			ActiveMob am = MobBullet.this.bulletMob.spawn(l, 1.0, SpawnReason.OTHER, (mobEntity) -> {
				mobEntity.setPersistent(false);
				// 2147483647 is Integer.MAX_VALUE, so the mob's ticks-lived counter starts at the
				// largest int.
				mobEntity.setTicksLived(2147483647);
				mobEntity.setVelocity(BukkitAdapter.adapt(this.getProjectile().getCurrentVelocity()));

				// Non-killable bullets are made invulnerable; killable ones stay damageable so the
				// damage subscription and the tick check can end the projectile.
				if (!MobBullet.this.bulletKillable) {
					mobEntity.setInvulnerable(true);
				}

				// Armor stands get gravity turned off through the version-specific entity handler
				// and keep AI on. Other mobs use the plain gravity flag, and only living ones get
				// removeWhenFarAway.
				if (mobEntity.getType().equals(EntityType.ARMOR_STAND)) {
					MobBullet.this.getPlugin().getVolatileCodeHandler().getEntityHandler().setArmorStandNoGravity(BukkitAdapter.adapt(mobEntity));
					((ArmorStand)mobEntity).setAI(true);
					((ArmorStand)mobEntity).setRemoveWhenFarAway(true);
				} else {
					mobEntity.setGravity(false);
					if (mobEntity instanceof LivingEntity) {
						((LivingEntity)mobEntity).setRemoveWhenFarAway(true);
					}
				}

			});
			// A null spawn leaves bullet unset; tick and despawn skip a missing bullet.
			if (am == null) {
				return;
			}

			Entity entity = (Entity)am.getEntity().getBukkitEntity();
			// The caster becomes both parent and owner (by its entity's UUID) of the spawned
			// ActiveMob.
			am.setParent(this.getProjectile().getData().getCaster());
			am.setOwner(this.getProjectile().getData().getCaster().getEntity().getUniqueId());

			this.bullet = BukkitAdapter.adapt(entity);
			// The shared static set holds every live bullet entity; despawn removes this entry
			// again.
			Projectile.BULLET_ENTITIES.add(this.bullet);

			// The bullet's hitbox is set to zero width and height.
			MobBullet.this.getPlugin().getVolatileCodeHandler().getEntityHandler().setHitBox(this.bullet, 0.0, 0.0);
			// If the projectile already ended before the spawn finished, the mob is removed at
			// once.
			if (this.getProjectile().hasTerminated()) {
				this.bullet.remove();
			}

			// Unlike the spawn point, this teleport uses the projectile's current location, with
			// the same 1.35 offset.
			this.bullet.teleport(this.getProjectile().getCurrentLocation().clone().subtract(0, 1.35, 0));
		}

		@Override
		public void tick(AbstractLocation origin) {
			if (this.bullet == null) {
				return;
			}
			// A killable bullet that has died or become invalid ends the projectile. The teleport
			// below still runs this tick.
			if (MobBullet.this.bulletKillable && (bullet.isDead() || !bullet.isValid())) {
				this.getProjectile().terminate();
			}

			AbstractLocation ol = getProjectile().getPreviousLocation().clone().subtract(0, 1.35, 0);
			// Spin adds to the mob's own current yaw each tick: with spin 10 and yaw 30, the
			// target yaw becomes 40. At spin 0 the yaw is the one held by the previous location.
			if (MobBullet.this.bulletSpin != 0.0F) {
				float newSpin = this.bullet.getLocation().getYaw() + MobBullet.this.bulletSpin;
				ol.setYaw(newSpin);
			}

			this.bullet.teleport(ol);
		}

		@Override
		public void despawn() {
			if (this.bullet == null) {
				return;
			}
			this.bullet.remove();
			// The entity is removed before it leaves BULLET_ENTITIES.
			Projectile.BULLET_ENTITIES.remove(this.bullet);
		}
	}
}
