/*
 * Shows a projectile as a real, spawned MythicMob entity that is moved along with the projectile
 * each tick. The constructor reads the bullet options, and the mob type is looked up later in a
 * queued second pass. Each shot gets a MobBulletTracker whose spawn, tick and despawn all hand
 * their entity work to a scheduler (region or entity scheduler on Folia, otherwise ensureSync).
 * The tracker fields activeMob and bullet are filled only once the spawn runnable has run, so
 * every step checks them for null. The spawned entity is registered in the shared
 * Projectile.BULLET_ENTITIES set from spawn until despawn.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.events.MythicMobDespawnEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class MobBullet extends ProjectileBullet {

	/**
	 * Stays null until the second pass resolves the mob type, and stays null for an unknown type,
	 * in which case create returns no tracker.
	 */
	@MythicField(
			name = "mobType",
			aliases = {"mob", "mm"},
			description = "The mythicmob to spawn as the bullet type",
			defValue = "SkeletalKnight"
	)
	protected MythicMob bulletMob = null;

	@MythicField(
			name = "bulletSpin",
			aliases = {"bspin"},
			description = "Makes the bullet spin",
			defValue = "0"
	)
	protected float bulletSpin;

	@MythicField(
			name = "bulletMatchDirection",
			aliases = {"bmd"},
			description = "Make the bullet face where the projectile is facing",
			defValue = "false"
	)
	protected boolean bulletMatchDirection;

	@MythicField(
			name = "bulletKillable",
			aliases = {"bk"},
			description = "Allow other entities to damage the projectile bullet",
			defValue = "false"
	)
	protected boolean bulletKillable;

	public MobBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
		super(type, projectile, config);

		this.bulletSpin = config.getFloat(new String[]{"bulletspin", "bspin"}, 0f);
		this.bulletMatchDirection = config.getBoolean(new String[]{"bulletmatchdirection", "bmd"}, false);
		this.bulletKillable = config.getBoolean(new String[]{"bulletkillable", "bk"}, false);
		
		// Mob bullets default to a lowering of 1.35; spawn and tick subtract this from the
		// projectile position, e.g. a projectile at y 64 puts the mob at y 62.65.
		this.bulletYOffset = config.getDouble(new String[] {"bulletyoffset", "byoffset", "byo"}, 1.35);

		// The lookup is deferred to the manager's second pass, so the mob does not have to be
		// registered yet when this constructor runs.
		projectile.getManager().queueSecondPass(() -> {
			String mobType = config.getString(new String[]{"mob", "mobtype", "mm"}, "SkeletalKnight");
			// orElseGet(() -> null) turns an empty Optional into null, which both the check below
			// and create test for.
			this.bulletMob = getPlugin().getMobManager().getMythicMob(mobType).orElseGet(() -> null);
			if (this.bulletMob == null)
				MythicLogger.errorMechanicConfig(getProjectileMechanic(), config, "Invalid bullet mob type specified");
		});
	}

	@Override
	public BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {

		// An unresolved mob logs the config error again on every shot and yields a null tracker.
		if (bulletMob == null) {
			MythicLogger.errorMechanicConfig(getProjectileMechanic(), getConfig(), "Invalid bullet mob type specified");
			return null;
		}

		return new MobBulletTracker(projectile, target);
	}

	@Override
	public boolean isVirtual() {
		return false;
	}

	public class MobBulletTracker extends BulletTracker {
		protected ActiveMob activeMob;
		protected AbstractEntity bullet;

		/**
		 * Marks the termination as an entity hit, and suppresses the end skill when
		 * doEndSkillOnHit/esoh is set to false (default true). Trackers that are not
		 * Projectile.ProjectileTracker are only terminated by the callers.
		 */
		private void markBulletHitTermination(ProjectileBulletableTracker projectile) {
			if (projectile instanceof Projectile.ProjectileTracker) {
				Projectile.ProjectileTracker projectileTracker = (Projectile.ProjectileTracker) projectile;
				projectileTracker.setHasHitEntity(true);
				if (!MobBullet.this.getConfig().getBoolean(new String[] { "doEndSkillOnHit", "esoh" }, true)) {
					projectileTracker.setSuppressEndSkill(true);
				}
			}
		}

		public MobBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
			super(projectile, target);

			// Each subscription is bound to the projectile tracker, and its filter matches by
			// UUID; until the spawn runnable sets bullet, every event is ignored. Right-clicks on
			// the bullet are cancelled.
			Events.subscribe(PlayerInteractEntityEvent.class)
					.filter(e -> this.bullet != null && e.getRightClicked().getUniqueId().equals(this.bullet.getUniqueId())).handler(e -> {
				e.setCancelled(true);
			}).bindWith(projectile);

			// Only killable bullets end the projectile: any entity damage, a death or a MythicMob
			// despawn of the bullet terminates it, so a single hit is enough.
			if (bulletKillable) {
				Events.subscribe(EntityDamageByEntityEvent.class)
						.filter(e -> this.bullet != null && e.getEntity().getUniqueId().equals(this.bullet.getUniqueId())).handler(e -> {
					markBulletHitTermination(projectile);
					projectile.terminate();
				}).bindWith(projectile);

				Events.subscribe(EntityDeathEvent.class)
						.filter(e -> this.bullet != null && e.getEntity().getUniqueId().equals(this.bullet.getUniqueId())).handler(e -> {
					markBulletHitTermination(projectile);
					projectile.terminate();
				}).bindWith(projectile);

				Events.subscribe(MythicMobDespawnEvent.class)
						.filter(e -> this.bullet != null && e.getEntity().getUniqueId().equals(this.bullet.getUniqueId())).handler(e -> {
					markBulletHitTermination(projectile);
					projectile.terminate();
				}).bindWith(projectile);
			}
		}

		@Override
		public void spawn(AbstractLocation start) {

			// Uses the projectile's previous location rather than the start argument, lowered by
			// bulletYOffset.
			final AbstractLocation l = getProjectile().getPreviousLocation().clone().subtract(0, bulletYOffset, 0);
			final Runnable spawnRunnable = () -> {
				// The callback configures the fresh entity: non-persistent, ticks lived maxed,
				// velocity copied only when every component is finite, and invulnerable unless
				// bulletKillable.
				ActiveMob am = bulletMob.spawn(l, 1.0, SpawnReason.OTHER, (mJustMobEntity) -> {
					mJustMobEntity.setPersistent(false);
					mJustMobEntity.setTicksLived(Integer.MAX_VALUE);
					AbstractVector velocity = getProjectile().getCurrentVelocity();
					if (velocity.isFinite()) {
						mJustMobEntity.setVelocity(BukkitAdapter.adapt(getProjectile().getCurrentVelocity()));
					}
					if (!bulletKillable) {
						mJustMobEntity.setInvulnerable(true);
					}
					// Armor stands lose gravity through the version-specific entity handler and
					// keep AI on; other entities use setGravity(false).
					if (mJustMobEntity.getType().equals(EntityType.ARMOR_STAND)) {
						MobBullet.this.getPlugin().getVolatileCodeHandler().getEntityHandler()
								.setArmorStandNoGravity(BukkitAdapter.adapt(mJustMobEntity));
						((ArmorStand) mJustMobEntity).setAI(true);
						((ArmorStand) mJustMobEntity).setRemoveWhenFarAway(true);
					} else {
						mJustMobEntity.setGravity(false);
						if (mJustMobEntity instanceof LivingEntity) {
							((LivingEntity) mJustMobEntity).setRemoveWhenFarAway(true);
						}
					}
				});
				// A failed spawn leaves activeMob and bullet null, so the tick and despawn
				// runnables find nothing to act on.
				if (am == null)
					return;
				activeMob = am;
				Entity entity = activeMob.getEntity().getBukkitEntity();
				// The caster becomes parent and owner of the bullet mob.
				activeMob.setParent(getProjectile().getData().getCaster());
				activeMob.setOwnerUUID(getProjectile().getData().getCaster().getEntity().getUniqueId());
				bullet = BukkitAdapter.adapt(entity);
				Projectile.BULLET_ENTITIES.add(bullet);
				// A zero-size hit box is applied to the bullet.
				MobBullet.this.getPlugin().getVolatileCodeHandler().getEntityHandler().setHitBox(bullet, 0, 0);

				// In case the projectile terminated quicker than bullet spawn schedule
				// If this is the case, despawn.
				if (getProjectile().hasTerminated()) {
					activeMob.despawn();
				}
			};

			// On Folia the spawn runs on the scheduler for the spawn location's region; otherwise
			// ensureSync runs it on the main thread.
			if (ServerVersion.isFolia()) {
				Schedulers.of(BukkitAdapter.adapt(l)).run(spawnRunnable);
			} else {
				Schedulers.ensureSync(spawnRunnable);
			}
		}

		@Override
		public void tick(AbstractLocation origin) {
			// Catches a killable bullet that has died or become invalid without one of the
			// subscribed events firing.
			if (bulletKillable && bullet != null && (bullet.isDead() || !bullet.isValid())) {
				markBulletHitTermination(getProjectile());
				getProjectile().terminate();
				return;
			}
			double forwardOffset;
			// With tick interpolation the forward offset scales with it, e.g. bulletForwardOffset
			// 1.5 and interpolation 2 give 3, so a velocity of (0.5, 0, 0) places the mob 1.5
			// blocks ahead; an interpolation of 0 keeps the plain offset.
			if (MobBullet.this.getProjectileMechanic() instanceof Projectile) {
				Projectile projectileMechanic = (Projectile) MobBullet.this.getProjectileMechanic();
				forwardOffset = (projectileMechanic.getTickInterpolation() == 0 ? bulletForwardOffset :
						bulletForwardOffset * projectileMechanic.getTickInterpolation());
			} else {
				forwardOffset = bulletForwardOffset;
			}
			final AbstractVector currentVelocity = getProjectile().getCurrentVelocity().clone().multiply(forwardOffset);
			final AbstractLocation ol = getProjectile().getPreviousLocation().clone().
					subtract(0, bulletYOffset, 0).
					add(currentVelocity);

			// Spin is added to the entity's current yaw each tick, e.g. yaw 90 with bulletSpin 10
			// becomes 100, then 110.
			if (bulletSpin != 0 && bullet != null) {
				float newSpin = bullet.getLocation().getYaw() + bulletSpin;
				ol.setYaw(newSpin);
			}

			final Runnable tickRunnable = () -> {
				// Checked again inside the runnable because it may run after despawn has cleared
				// bullet or the entity has died.
				if(bullet == null || bullet.isDead()) return;
				bullet.teleport(ol);
			};

			// The entity scheduler needs a spawned bullet; before that the move falls back to
			// ensureSync, whose runnable then returns at once.
			if(ServerVersion.isFolia() && bullet != null) {
				Schedulers.of(BukkitAdapter.adapt(bullet)).run(tickRunnable);
			} else {
				Schedulers.ensureSync(tickRunnable);
			}
		}

		@Override
		public void despawn() {
			// The fields are copied first because they are nulled below, possibly before the
			// scheduled runnable runs; the ActiveMob despawn is preferred over removing the raw
			// entity.
			final ActiveMob despawnMob = activeMob;
			final AbstractEntity despawnBullet = bullet;
			final Runnable despawnRunnable = () -> {
				if (despawnMob != null) {
					despawnMob.despawn();
				} else if (despawnBullet != null) {
					despawnBullet.remove();
				}
			};

			if(ServerVersion.isFolia() && bullet != null) {
				Schedulers.of(BukkitAdapter.adapt(bullet)).run(despawnRunnable);
			} else {
				Schedulers.ensureSync(despawnRunnable);
			}

			// Registry removal happens immediately, not inside the scheduled runnable.
			if (bullet != null) {
				Projectile.BULLET_ENTITIES.remove(bullet);
			}
			activeMob = null;
			bullet = null;
		}

	}

}
