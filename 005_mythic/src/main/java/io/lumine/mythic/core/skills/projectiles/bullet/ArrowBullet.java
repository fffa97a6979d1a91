/*
 * Shows a projectile bullet as a real arrow, spectral arrow or trident that is steered toward the
 * projectile's position on each tick. The constructor parses the arrow type and falls back to
 * NORMAL when the value is invalid. Each ArrowBulletTracker cancels damage dealt by its entity
 * through an event subscription bound to the projectile. It spawns the entity with no gravity,
 * pickup or hit box, and records it in Projectile.BULLET_ENTITIES until despawn removes it from
 * the world and that set.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.entity.Trident;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class ArrowBullet extends ProjectileBullet {

    @MythicField(name = "arrowType",
            description = """
                        The type of arrow to use if the bullet type is ARROW
                        Arrow Types:
                        - NORMAL
                        - SPECTRAL
                        - TRIDENT
                    """,
            defValue = "NORMAL")
    protected ArrowType arrowType;

    // For bullets of type ARROW
    protected enum ArrowType {
        NORMAL, SPECTRAL, TRIDENT
    }

    public ArrowBullet(final ProjectileBulletType type, final Projectile projectile, final MythicLineConfig config) {
        super(type, projectile, config);

        // Defaults
        final String strArrowType = config.getString(new String[]{"bulletarrowtype", "arrowtype"}, "NORMAL");

        // Conversion to arrowtype structure
        try {
            // Enum.valueOf is case-sensitive, so "spectral" throws and ends as NORMAL, while
            // "SPECTRAL" works.
            this.arrowType = ArrowType.valueOf(strArrowType);
        } catch (final Throwable ex) {
            MythicLogger.errorMechanicConfig(projectile, config, "Invalid bullet arrow type specified");
            this.arrowType = ArrowType.NORMAL;
        }

    }

    @Override
    public BulletTracker create(Projectile.ProjectileTracker projectile, AbstractEntity target) {
        return new ArrowBulletTracker(projectile, target);
    }

    @Override
    public boolean isVirtual() {
        // False because the bullet is a real server-side entity.
        return false;
    }

    public class ArrowBulletTracker extends BulletTracker {
        protected AbstractEntity bullet;

        public ArrowBulletTracker(Projectile.ProjectileTracker projectile, AbstractEntity target) {
            super(projectile, target);
            // The first filter skips events that arrive before spawn has set bullet. The handler
            // cancels every hit by this entity, so the arrow itself deals no damage. bindWith ends
            // the subscription together with the projectile.
            Events.subscribe(EntityDamageByEntityEvent.class).filter((event) -> {
                return bullet != null;
            }).filter((event) -> {
                return event.getDamager() != null;
            }).filter((event) -> {
                return event.getDamager().getUniqueId().equals(bullet.getUniqueId());
            }).handler((event) -> {
                event.setCancelled(true);
            }).bindWith(projectile);
        }
        @Override
        public void spawn(AbstractLocation start) {
            org.bukkit.Location loc = BukkitAdapter.adapt(start);
            org.bukkit.entity.Entity spawned;
            switch (arrowType) {
                case SPECTRAL:
                    spawned= loc.getWorld().spawn(loc, SpectralArrow.class);
                    break;
                case TRIDENT:
                    spawned= loc.getWorld().spawn(loc, Trident.class);
                    break;
                // Covers NORMAL.
                default:
                    spawned = loc.getWorld().spawn(loc, Arrow.class);
            }
            //Set arrow projectile options
            org.bukkit.entity.AbstractArrow spawnedEntity = ((org.bukkit.entity.AbstractArrow) spawned);
            // These settings block pickup and let the arrow pass through up to 125 entities. It
            // cannot be damaged, and with gravity off its motion comes only from the velocity set
            // in tick.
            spawnedEntity.setPickupStatus(org.bukkit.entity.AbstractArrow.PickupStatus.DISALLOWED);
            spawnedEntity.setPierceLevel(125);
            spawnedEntity.setTicksLived(Integer.MAX_VALUE);
            spawnedEntity.setInvulnerable(true);
            spawnedEntity.setGravity(false);
            bullet = BukkitAdapter.adapt(spawnedEntity);
            Projectile.BULLET_ENTITIES.add(bullet);
            // A zero-size hit box keeps the entity from being hit by other things.
            ArrowBullet.this.getPlugin().getVolatileCodeHandler().getEntityHandler().setHitBox(bullet, 0, 0);
            // If the projectile ended while the entity was being spawned, it is removed at once so
            // it is not left in the world.
            if (getProjectile().hasTerminated()) {
                this.bullet.remove();
            }
        }

        @Override
        public void tick(final AbstractLocation origin) {
            AbstractVector bulletPosition = this.bullet.getLocation().toVector();
            AbstractVector desiredPosition = origin.toVector().clone();
            // Each tick the bullet moves a quarter of the way toward the target vector, which
            // smooths its motion. This uses the projectile's current location as the target point.
            AbstractVector velocity = desiredPosition.subtract(bulletPosition).multiply(0.25);
            // Example: a bullet 4 blocks behind on one axis gets velocity 1 on that axis, and the
            // speed falls as the gap closes.
            this.bullet.setVelocity(velocity);

        }
        @Override
        public void despawn() {
            // Also drops the entity from BULLET_ENTITIES, which spawn added it to.
            this.bullet.remove();
            Projectile.BULLET_ENTITIES.remove(bullet);
        }
    }
}
