/*
 * Shows a projectile as an invisible, gravity-free armor stand wearing an item on its head, moved
 * every tick to follow the projectile and face along its velocity. The constructor reads the
 * material, model, color, enchanted and killable options, then defers resolving the material until
 * items have loaded. A matching Mythic item supplies material and model data, otherwise the string
 * is parsed as a Bukkit material, and a failed parse falls back to stone. Each launched projectile
 * gets its own tracker, which spawns the stand, adds it to the shared bullet entity set, ends the
 * projectile when the stand is damaged, and removes it on despawn.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

public class ArmorStandBullet extends ProjectileBullet {
    @MythicField(
            name = "bulletMaterial",
            aliases = {"material", "mat"},
            description = "The material to use for TRACKING, BLOCK, ITEM, or MYTHICITEM bullet types",
            defValue = "STONE"
    )
    protected Material bulletMaterial = null;

    @MythicField(
            name = "bulletModel",
            aliases = {"model"},
            description = "The custom model data of the bullet type",
            defValue = "0"
    )
    protected int bulletModelId = 0;

    @MythicField(
            name = "bulletColor",
            description = "The color of the bullet type if applicable i.e. potion color, leather armor."
    )
    protected String bulletColor = null;

    @MythicField(
            name = "bulletSmall",
            description = "Whether the bullet should use the small version or not"
    )
    protected boolean bulletSmall = false;

    @MythicField(
            name = "bulletEnchanted",
            aliases = {"enchanted"},
            description = "Whether the item should be enchanted or not",
            defValue = "false"
    )
    protected boolean bulletEnchanted;

    @MythicField(
            name = "bulletKillable",
            description = "Whether the bullet can be killed to cancel the projectile"
    )
    protected boolean bulletKillable = false;

    /**
     * Assigned only at the end of the deferred load task, which the Mythic item branch returns
     * before reaching.
     */
    private AbstractItemStack bulletItemStack;


    public ArmorStandBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
        super(type, projectile, config);
        // Kept as the raw string because it can name either a Mythic item or a material, and that
        // can only be decided once items are loaded.
        String strBulletMaterial = config.getString(new String[]{"bulletmaterial", "material", "mat"}, "STONE");
        this.bulletModelId = config.getInteger(new String[]{"bulletmodel", "model"}, 0);
        this.bulletColor = config.getString(new String[]{"bulletcolor"}, null);
        this.bulletEnchanted = config.getBoolean(new String[]{"bulletEnchanted", "enchanted"}, false);
        this.bulletKillable = config.getBoolean(new String[]{"bulletKillable"}, false);

        // Wait for items to load
        this.getPlugin().getSkillManager().queueAfterLoad(() -> {
            try {
                // See if we have an item
                Optional<MythicItem> maybeItem = this.getPlugin().getItemManager().getItem(strBulletMaterial);
                // A matching item decides both material and model data, overriding any configured
                // model, while the configured color is left as read.
                if (maybeItem.isPresent()) {
                    MythicItem mythicItem = maybeItem.get();
                    this.bulletMaterial = mythicItem.getMaterial();
                    this.bulletModelId = mythicItem.getCustomModelData();
                    return;
                }

                // Nope
                else {
                    // Enum lookup is case-sensitive, so uppercasing lets "stone" resolve to STONE;
                    // an unknown name throws IllegalArgumentException, which the catch below
                    // handles.
                    this.bulletMaterial = Material.valueOf(strBulletMaterial.toUpperCase());
                    this.bulletModelId = config.getInteger(new String[]{"bulletmodel", "model"}, 0);
                    this.bulletColor = config.getString(new String[]{"bulletcolor"}, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                MythicLogger.errorMechanicConfig(projectile, config, "Specified bullet material does not exist");
                // Only the material is reset; model data, color and glow keep their configured
                // values.
                this.bulletMaterial = Material.STONE;
            }

            // Make item stack
            this.bulletItemStack = BukkitAdapter.adapt(this.bulletMaterial).modelData(this.bulletModelId).enchantmentGlow(this.bulletEnchanted);
            if (this.bulletColor != null) {
                this.bulletItemStack.color(this.bulletColor);
            }
        });
    }

    @Override
    public ProjectileBullet.BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {
        // One tracker per launched projectile, so each bullet has its own armor stand and its own
        // damage subscription.
        return new ArmorStandBulletTracker(projectile, target);
    }

    @Override
    public boolean isVirtual() {
        return false;
    }

    public class ArmorStandBulletTracker extends ProjectileBullet.BulletTracker {

        /**
         * Null until spawn assigns it; tick checks for this before doing anything.
         */
        protected AbstractEntity bullet;

        public ArmorStandBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
            super(projectile, target);
            // Only damage events whose damaged entity has this bullet's UUID reach the handler;
            // binding to the projectile ties the subscription to the projectile's lifetime.
            Events.subscribe(EntityDamageByEntityEvent.class).filter((event) -> event.getEntity() != null).filter((event) -> event.getEntity().getUniqueId().equals(this.bullet.getUniqueId())).handler((event) -> {

                projectile.terminate();

            }).bindWith(projectile);
        }

        @Override
        public void spawn(AbstractLocation start) {
            // Uses the projectile's current location rather than start, lowered by 1.4375 blocks,
            // the same drop tick applies, so the stand keeps a fixed offset below the projectile's
            // point.
            AbstractLocation l = this.getProjectile().getCurrentLocation().clone().subtract(0, 1.4375, 0);

            ArmorStand armorStand;
            Location location = BukkitAdapter.adapt(l);
            // On Paper 1.13 or later the consumer configures the stand before it enters the world,
            // so it never shows up visible or with gravity; the marker flag is set only on this
            // path.
            if (ServerVersion.isPaper() && ServerVersion.isAfterOrEq(MinecraftVersions.v1_13)) {
                armorStand = (ArmorStand) location
                        .getWorld()
                        .spawnEntity(location, EntityType.ARMOR_STAND, CreatureSpawnEvent.SpawnReason.CUSTOM, entity -> {
                            bullet = BukkitAdapter.adapt(entity);
                            ArmorStand as = (ArmorStand) entity;
                            as.setInvisible(true);
                            as.setAI(true);
                            // A maximal tick age is set on both spawn paths.
                            as.setTicksLived(Integer.MAX_VALUE);
                            as.setMarker(true);
                            as.setGravity(false);
                            as.setRemoveWhenFarAway(true);
                            if(!bulletKillable) as.setInvulnerable(true);
                        });
            } else {
                // Other servers spawn through the version-specific world handler and apply the
                // same settings afterwards, without the marker flag.
                armorStand = (ArmorStand) getPlugin().getVolatileCodeHandler().getWorldHandler().spawnInvisibleArmorStand(location);
                bullet = BukkitAdapter.adapt(armorStand);
                armorStand.setInvisible(true);
                armorStand.setAI(true);
                armorStand.setTicksLived(Integer.MAX_VALUE);
                armorStand.setGravity(false);
                armorStand.setRemoveWhenFarAway(true);
                if(!bulletKillable) armorStand.setInvulnerable(true);
            }

            // Helmet item
            ItemFactory bulletItem = ItemFactory.of(bulletMaterial).model(bulletModelId);
            if(bulletColor != null)
                bulletItem.color(bulletColor);
            if (bulletEnchanted)
                bulletItem.glint(true);

            armorStand.getEquipment().setHelmet(bulletItem.build());

            // The shared static set lists every live bullet entity; despawn removes this one
            // again.
            Projectile.BULLET_ENTITIES.add(this.bullet);

            getPlugin().getVolatileCodeHandler().getEntityHandler().setHitBox(this.bullet, 0, 0);
            // A projectile that ended while the stand was being set up gets its stand removed at
            // once.
            if (this.getProjectile().hasTerminated()) {
                armorStand.remove();
            }
        }

        @Override
        public void tick(AbstractLocation origin) {
            if (this.bullet == null) return;
            // Does nothing if the tracked entity is not an armor stand.
            if(!(this.bullet.getBukkitEntity() instanceof ArmorStand)) return;

            // Move bullet | Direct control
            ArmorStand stand = (ArmorStand) this.bullet.getBukkitEntity();
            SkillMechanic skillMechanic = getProjectileMechanic();

            double forwardOffset;
            Projectile projectileMechanic;
            // With a tick interpolation of 2 and a forward offset of 1.5, the offset becomes 3; an
            // interpolation of 0 leaves the offset unchanged.
            if (skillMechanic instanceof Projectile) {
                projectileMechanic = (Projectile) skillMechanic;
                forwardOffset = projectileMechanic.getTickInterpolation() == 0
                        ? bulletForwardOffset
                        : bulletForwardOffset * projectileMechanic.getTickInterpolation();
            } else {
                forwardOffset = bulletForwardOffset;
            }

            AbstractLocation currentLocation = this.getProjectile().getCurrentLocation().clone();
            AbstractVector currentVelocity = this.getProjectile().getCurrentVelocity().clone().multiply(forwardOffset);

            Location to = BukkitAdapter.adapt(currentLocation).clone();
            // Normalizing keeps only the direction, so the stand sits velocity magnitude / 7.6
            // blocks ahead of the projectile: a magnitude of 15.2 places it 2 blocks ahead.
            Vector delta = BukkitAdapter.adapt(currentVelocity).normalize().multiply((this.getProjectile().getVelocityMagnitude() / 7.6));

            // Yaw is measured about the vertical axis from +Z; z / cos(yaw) equals the horizontal
            // length, so pitch is the climb angle, e.g. delta (0, 1, 1) gives yaw 0, length 1,
            // pitch 45 degrees.
            double yaw = Math.atan2(delta.getX(), delta.getZ());
            double len = delta.getZ() / Math.cos(yaw);
            double pitch = Math.atan2(delta.getY(), len);

            // In Bukkit a positive X head pose tips the head downward, so the pitch is negated for
            // the head to tilt along the flight path.
            stand.setHeadPose(new EulerAngle(-pitch, 0, 0));
            Location loc
                    = to.clone()
                    .add(delta)
                    .subtract(0, 1.4375, 0);
            // Minecraft yaw grows from +Z toward -X, so a delta along -X gives atan2 = -90 degrees
            // and a yaw of 90 after negation.
            loc.setYaw((float) Math.toDegrees(-yaw));

            // Position is set by teleporting each tick rather than by giving the stand a velocity,
            // because gravity and physics are disabled.
            stand.teleport(loc);
        }

        @Override
        public void despawn() {
            // Removes the stand from the world and from the shared bullet set.
            this.bullet.remove();
            Projectile.BULLET_ENTITIES.remove(this.bullet);
        }
    }
}
