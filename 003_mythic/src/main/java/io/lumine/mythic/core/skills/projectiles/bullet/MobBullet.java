/*
 * Uses a real spawned MythicMob as a projectile's bullet and keeps it moving with the projectile.
 * The mob type is resolved in the mechanic manager's second pass, and create builds no tracker
 * until that type exists. Each MobBulletTracker binds event subscriptions to the projectile,
 * spawns the mob on the server or region thread, teleports it each tick, and despawns it when the
 * projectile ends. When a killable bullet dies or despawns, the projectile terminates as if it had
 * hit an entity.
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

import java.util.Set;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class MobBullet extends ProjectileBullet {

    @MythicField(
            name = "mobType",
            aliases = {"mob", "mm"},
            description = "The mythicmob to spawn as the bullet type",
            defValue = "SkeletalKnight")
    protected MythicMob bulletMob = null;

    @MythicField(
            name = "bulletSpin",
            aliases = {"bspin"},
            description = "Makes the bullet spin",
            defValue = "0")
    protected float bulletSpin;

    @MythicField(
            name = "bulletMatchDirection",
            aliases = {"bmd"},
            description = "Make the bullet face where the projectile is facing",
            defValue = "false")
    protected boolean bulletMatchDirection;

    @MythicField(
            name = "bulletKillable",
            aliases = {"bk"},
            description = "Allow other entities to damage the projectile bullet",
            defValue = "false")
    protected boolean bulletKillable;

    public MobBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
        super(type, projectile, config);

        this.bulletSpin = config.getFloat(new String[]{"bulletspin", "bspin"}, 0);
        this.bulletMatchDirection = config.getBoolean(new String[]{"bulletmatchdirection", "bmd"}, false);
        this.bulletKillable = config.getBoolean(new String[]{"bulletkillable", "bk"}, false);
        // Overrides the inherited y offset with a default of 1.35; spawn and tick both place the
        // mob this far below the projectile point.
        this.bulletYOffset = config.getDouble(new String[]{"bulletyoffset", "byoffset", "byo"}, 1.35);

        // The mob lookup waits for the second pass; until that pass runs, bulletMob is null and
        // create returns null.
        projectile.getManager().queueSecondPass(() -> {
            String mobType = config.getString(new String[]{"mob", "mobtype", "mm"}, "SkeletalKnight");
            this.bulletMob = getPlugin().getMobManager().getMythicMob(mobType).orElseGet(() -> null);
            if (bulletMob == null) {
                MythicLogger.errorMechanicConfig(getProjectileMechanic(), config, "Invalid bullet mob type specified");
            }
        });
    }

    @Override
    public BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {
        if (bulletMob == null) {
            MythicLogger.errorMechanicConfig(getProjectileMechanic(), getConfig(), "Invalid bullet mob type specified");
            // Returns null instead of a tracker and logs the same error on every attempt.
            return null;
        }

        return new MobBulletTracker(projectile, target);
    }

    @Override
    public boolean isVirtual() {
        // False because the bullet is a real server entity, unlike the packet bullets.
        return false;
    }

    public class MobBulletTracker extends BulletTracker {
        /**
         * Both fields are set inside the scheduled spawn runnable, so they can still be null right
         * after spawn returns.
         */
        protected ActiveMob activeMob;
        protected AbstractEntity bullet;

        /**
         * Records the termination as an entity hit, and suppresses the end skill when
         * doEndSkillOnHit (esoh) is false. Projectiles whose tracker is not a
         * Projectile.ProjectileTracker are left untouched.
         */
        private void markBulletHitTermination(ProjectileBulletableTracker projectile) {
            if (projectile instanceof Projectile.ProjectileTracker projectileTracker) {
                projectileTracker.setHasHitEntity(true);
                if (!MobBullet.this.getConfig().getBoolean(new String[] {"doEndSkillOnHit", "esoh"}, true)) {
                    projectileTracker.setSuppressEndSkill(true);
                }
            }
        }

        /**
         * Every subscription below first checks that bullet is non-null, since spawn fills it in
         * later, and each subscription is bound to the projectile with bindWith.
         */
        public MobBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
            super(projectile, target);

            // Prevent players from interacting with the bullet mob
            Events.subscribe(PlayerInteractEntityEvent.class)
                    .filter(event -> this.bullet != null)
                    .filter(event -> event.getRightClicked().getUniqueId().equals(this.bullet.getUniqueId()))
                    .handler(event -> event.setCancelled(true)).bindWith(projectile);

            // Only killable bullets get these handlers; either the death or a MythicMobs despawn
            // of the bullet ends the projectile as a hit.
            if (bulletKillable) {
                Events.subscribe(EntityDeathEvent.class)
                        .filter(event -> this.bullet != null)
                        .filter(event -> event.getEntity().getUniqueId().equals(this.bullet.getUniqueId()))
                        .handler(event -> {
                            markBulletHitTermination(projectile);
                            projectile.terminate();
                        }).bindWith(projectile);

                Events.subscribe(MythicMobDespawnEvent.class)
                        .filter(event -> this.bullet != null)
                        .filter(event -> event.getEntity().getUniqueId().equals(this.bullet.getUniqueId()))
                        .handler(event -> {
                            markBulletHitTermination(projectile);
                            projectile.terminate();
                        }).bindWith(projectile);
            }
        }

        public void spawn(AbstractLocation start) {
            // Uses the projectile's previous location rather than start, lowered by bulletYOffset.
            // For example, a projectile at y 70 with the 1.35 default spawns the mob at y 68.65.
            AbstractLocation l = getProjectile().getPreviousLocation().clone().subtract(0, bulletYOffset, 0);
            Runnable spawnRunnable = () -> {
                // Passes the cast's execution audience, or null when there is none; the callback
                // configures the entity as part of the spawn.
                ActiveMob am = bulletMob.spawn(l, Double.NaN, SpawnReason.OTHER, (mobEntity) -> {
                    // The mob is non-persistent and has the maximal ticks-lived value; its
                    // velocity is copied only when isFinite accepts it.
                    mobEntity.setPersistent(false);
                    mobEntity.setTicksLived(Integer.MAX_VALUE);

                    var velocity = getProjectile().getCurrentVelocity();
                    if (velocity.isFinite()) {
                        mobEntity.setVelocity(BukkitAdapter.adapt(getProjectile().getCurrentVelocity()));
                    }

                    if (!bulletKillable) mobEntity.setInvulnerable(true);

                    // Armor stands get no-gravity through the version-specific handler and keep
                    // AI; other entities use setGravity(false).
                    if (mobEntity.getType().equals(EntityType.ARMOR_STAND)) {
                        getPlugin().getVolatileCodeHandler().getEntityHandler().setArmorStandNoGravity(BukkitAdapter.adapt(mobEntity));
                        ((ArmorStand) mobEntity).setAI(true);
                        ((ArmorStand) mobEntity).setRemoveWhenFarAway(true);
                    } else {
                        mobEntity.setGravity(false);
                        if (mobEntity instanceof LivingEntity) {
                            ((LivingEntity) mobEntity).setRemoveWhenFarAway(true);
                        }
                    }
                }, null, (Set) getProjectile().getData().getExecutionAudience().orElse(null));

                // A failed spawn leaves activeMob and bullet null, so the tick runnable returns
                // early and despawn has nothing to remove.
                if (am == null) return;
                activeMob = am;

                // Apply metadata
                var entity = am.getEntity().getBukkitEntity();
                am.setParent(getProjectile().getData().getCaster());
                am.setOwnerUUID(getProjectile().getData().getCaster().getEntity().getUniqueId());

                bullet = BukkitAdapter.adapt(entity);
                // Registered in the shared BULLET_ENTITIES collection; despawn removes it again.
                Projectile.BULLET_ENTITIES.add(bullet);

                // Setup hitbox
                getPlugin().getVolatileCodeHandler().getEntityHandler().setHitBox(bullet, 0, 0);

                // The projectile may have been terminated while the mob was still spawning
                if (getProjectile().hasTerminated()) {
                    activeMob.despawn();
                }
            };

            // On Folia the spawn runs on the scheduler for the region at l; otherwise it goes
            // through ensureSync.
            if (ServerVersion.isFolia()) {
                Schedulers.of(BukkitAdapter.adapt(l)).run(spawnRunnable);
            } else {
                Schedulers.ensureSync(spawnRunnable);
            }
        }

        public void tick(AbstractLocation origin) {
            if (bulletKillable) {
                // A killable bullet that has died or become invalid ends the projectile before any
                // move happens.
                if (this.bullet != null && (this.bullet.isDead() || !this.bullet.isValid())) {
                    markBulletHitTermination(getProjectile());
                    getProjectile().terminate();
                    return;
                }
            }

            double forwardOffset;
            if (getProjectileMechanic() instanceof Projectile projectileMechanic) {
                // When tick interpolation is set, the offset is scaled by it. For example,
                // bulletForwardOffset 1.0 with interpolation 2 gives 2.0, while interpolation 0
                // leaves the offset unscaled.
                forwardOffset = projectileMechanic.getTickInterpolation() == 0 ? bulletForwardOffset : bulletForwardOffset * projectileMechanic.getTickInterpolation();
            }
            else {
                forwardOffset = bulletForwardOffset;
            }

            // The raw velocity is scaled, not its unit direction, so a faster projectile puts the
            // mob further ahead. For example, velocity (0,0,0.5) times 2.0 is 1 block.
            AbstractVector currentVelocity = getProjectile().getCurrentVelocity().clone().multiply(forwardOffset);
            AbstractLocation ol = getProjectile().getPreviousLocation().clone().subtract(0, bulletYOffset, 0).add(currentVelocity);
            if (bulletSpin != 0 && this.bullet != null) {
                // Adds bulletSpin degrees to the mob's current yaw; the yaw is read here, before
                // the move is scheduled.
                float newSpin = bullet.getLocation().getYaw() + bulletSpin;
                ol.setYaw(newSpin);
            }

            Runnable tickRunnable = () -> {
                if (this.bullet == null) return;
                // Non-killable bullets always move; killable ones stop moving once dead.
                if (!bulletKillable || !this.bullet.isDead()) {
                    this.bullet.teleport(ol);
                }
            };

            // On Folia the move runs on the bullet entity's scheduler; before the bullet exists it
            // goes through ensureSync, where the runnable returns at once.
            if (ServerVersion.isFolia() && this.bullet != null) {
                Schedulers.of(BukkitAdapter.adapt(this.bullet)).run(tickRunnable);
            } else {
                Schedulers.ensureSync(tickRunnable);
            }
        }

        // MythicMob for projectile can technically not exist at the time when we try to despawn
        // so make sure all the applicable pieces are nulled
        public void despawn() {
            // Copies the fields into locals first, because the fields are nulled below before the
            // scheduled runnable may run.
            var activeMob = this.activeMob;
            var bullet = this.bullet;

            Runnable despawnRunnable = () -> {
                // Despawning through activeMob is preferred; the raw entity is removed only when
                // no ActiveMob was recorded.
                if (activeMob != null) {
                    activeMob.despawn();
                } else if (bullet != null) {
                    bullet.remove();
                }
            };

            if (ServerVersion.isFolia() && this.bullet != null) {
                Schedulers.of(BukkitAdapter.adapt(this.bullet)).run(despawnRunnable);
            } else {
                Schedulers.ensureSync(despawnRunnable);
            }

            if (this.bullet != null) {
                // Removed from BULLET_ENTITIES at once, outside the scheduled runnable.
                Projectile.BULLET_ENTITIES.remove(this.bullet);
            }

            // Null out for good measure
            this.activeMob = null;
            this.bullet = null;
        }
    }
}
