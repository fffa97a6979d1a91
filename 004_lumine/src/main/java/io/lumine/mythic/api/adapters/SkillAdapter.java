package io.lumine.mythic.api.adapters;

import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.damage.DamageMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.core.skills.mechanics.ShootMechanic;
import io.lumine.mythic.core.skills.mechanics.ShootShulkerMechanic;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ShulkerBullet;
import org.bukkit.util.Vector;

/**
 * The platform side of mechanics that act on entities directly: damage and shulker bullets.
 */
public class SkillAdapter {

    /**
     * The UUID is derived from a fixed name, so removal always targets the modifier that was
     * added. MULTIPLY_SCALAR_1 with -1 scales armor by (1 + -1) = 0; 20 armor counts as 0 during
     * the hit.
     */
    private static final AttributeModifier IGNORE_ARMOR = new AttributeModifier(UUID.nameUUIDFromBytes("ignore_armor".getBytes()), "ignore_armor", -1, AttributeModifier.Operation.MULTIPLY_SCALAR_1);

    /**
     * Null until initializeBukkit runs; get() returns whatever is here.
     */
    private static SkillAdapter instance;

    private final MythicBukkit plugin;

    protected SkillAdapter(MythicBukkit plugin) {
        this.plugin = plugin;
    }

    public static void initializeBukkit(MythicBukkit plugin) {
        instance = new SkillAdapter(plugin);
    }

    public static SkillAdapter get() {
        return instance;
    }

    /**
     * Deals the damage to the target as coming from the caster. The damage metadata rides on the
     * target as "skill-damage" while the damage event runs, so the damage listeners see that a
     * skill did it. The version handler deals the damage when it can; otherwise the Bukkit API,
     * which honours ignoring armor and shields, preventing knockback and preventing immunity.
     *
     * @return true if the damage was dealt
     */
    public boolean doDamage(DamageMetadata meta, AbstractEntity target) {
        // A missing or dead target takes no damage and reports false.
        if (target == null || target.isDead()) {
            return false;
        }
        Entity bukkitTarget = target.getBukkitEntity();
        if (!(bukkitTarget instanceof Damageable)) {
            return false;
        }
        // Set before either damage path so listeners of the damage event can read it. The outer
        // finally removes it even when the handler returns early or dealing throws.
        target.setMetadata("skill-damage", meta);
        try {
            // When the handler deals the damage, none of the Bukkit-path options below are
            // applied.
            if (plugin.getVolatileCodeHandler().getEntityHandler().doDamage(meta, target)) {
                return true;
            }
            LivingEntity living = bukkitTarget instanceof LivingEntity l ? l : null;
            // Clears leftover immunity ticks before the hit, so an earlier hit does not absorb
            // this one.
            if (meta.getBoolean("ignore_invulnerability") && living != null) {
                living.setNoDamageTicks(0);
            }
            SkillCaster damager = meta.getDamager();
            // Null when there is no damager or the damager has no entity; the damage then has no
            // source.
            Entity source = damager == null || damager.getEntity() == null ? null : damager.getEntity().getBukkitEntity();
            double amount = meta.getAmount();
            // Ignoring armor: the target's armor counts for nothing while it takes the hit
            Attribute armorAttribute = meta.isIgnoresArmor() && living != null ? BukkitAttribute.getAttribute("ARMOR") : null;
            AttributeInstance armor = armorAttribute == null ? null : living.getAttribute(armorAttribute);
            if (armor != null) {
                armor.addModifier(IGNORE_ARMOR);
            }
            // Captured before the hit so knockback can be undone by restoring it.
            Vector velocity = bukkitTarget.getVelocity();
            if (meta.getBoolean("ignore_shield") && bukkitTarget instanceof HumanEntity human && human.isBlocking()) {
                human.clearActiveItem();
            }
            try {
                // A caster hitting itself is dealt sourceless damage.
                if (source != null && !source.equals(bukkitTarget)) {
                    ((Damageable) bukkitTarget).damage(amount, source);
                } else {
                    ((Damageable) bukkitTarget).damage(amount);
                }
            } finally {
                // In a finally block so an exception during damage cannot leave the target's armor
                // at zero.
                if (armor != null) {
                    armor.removeModifier(IGNORE_ARMOR);
                }
            }
            if (meta.isPreventKnockback() || meta.getBoolean("no_impact")) {
                bukkitTarget.setVelocity(velocity);
            }
            // Cleared after the hit as well, so the next hit can land at once.
            if (meta.isPreventImmunity() && living != null) {
                living.setNoDamageTicks(0);
            }
            return true;
        } finally {
            target.removeMetadata("skill-damage");
        }
    }

    /**
     * Shoots a shulker bullet from the origin (or from the caster's eyes, unless the mechanic says
     * from origin) that homes in on the target.
     */
    public AbstractEntity shootShulkerBullet(SkillCaster caster, AbstractEntity target, AbstractLocation origin, ShootShulkerMechanic mechanic) {
        AbstractLocation start = origin;
        // getFromOrigin is a Boolean; null counts as false, so the bullet starts at the eyes. A
        // caster without an entity always starts at the origin.
        if (!Boolean.TRUE.equals(mechanic.getFromOrigin()) && caster.getEntity() != null) {
            start = caster.getEntity().getEyeLocation();
        }
        Location location = BukkitAdapter.adapt(start);
        ShulkerBullet bullet = location.getWorld().spawn(location, ShulkerBullet.class);
        Entity shooter = caster.getEntity() == null ? null : caster.getEntity().getBukkitEntity();
        if (shooter instanceof LivingEntity living) {
            bullet.setShooter(living);
        }
        bullet.setTarget(target.getBukkitEntity());
        return BukkitAdapter.adapt(bullet);
    }

    /**
     * Launches a projectile of the class from the origin with the velocity; the caster is its
     * shooter when the caster is living.
     *
     * @return the projectile, or null when it could not be spawned
     */
    public AbstractEntity shootProjectile(SkillCaster caster, AbstractLocation target, AbstractLocation origin, Class<? extends Projectile> projectileClass, AbstractVector velocity, ShootMechanic mechanic) {
        if (projectileClass == null || origin == null || origin.getWorld() == null) {
            return null;
        }
        Location start = BukkitAdapter.adapt(origin);
        // Faces the spawn location along the velocity, so the projectile is spawned already
        // pointing where it will fly.
        start.setDirection(BukkitAdapter.adapt(velocity));
        Projectile projectile = start.getWorld().spawn(start, projectileClass);
        Entity shooter = caster.getEntity() == null ? null : caster.getEntity().getBukkitEntity();
        if (shooter instanceof LivingEntity living) {
            projectile.setShooter(living);
        }
        projectile.setVelocity(BukkitAdapter.adapt(velocity));
        return BukkitAdapter.adapt(projectile);
    }

    /**
     * Throws the target away from the location: horizontally by the strength, upward by the
     * vertical strength.
     *
     * @return the velocity given to the target
     */
    public AbstractVector throwSkill(AbstractLocation location, AbstractEntity target, float strength, float strengthY) {
        AbstractLocation at = target.getLocation();
        AbstractVector away = new AbstractVector(at.getX() - location.getX(), 0, at.getZ() - location.getZ());
        // The target stands exactly on the location, so there is no horizontal direction away from
        // it; its own facing is used instead.
        if (away.lengthSquared() == 0) {
            away = target.getLocation().getDirection().setY(0);
        }
        // Horizontal speed is always the strength, whatever the distance. Target 3 east and 4
        // north, strength 2: (3, 0, -4) becomes (0.6, 0, -0.8), times 2 gives (1.2, strengthY,
        // -1.6).
        AbstractVector velocity = away.normalize().multiply(strength).setY(strengthY);
        target.setVelocity(velocity);
        return velocity;
    }
}
