/*
 * Shows a projectile bullet as a client-side armor stand that wears an item on its head, built
 * from the configured material, model id, color and enchant flag. The constructor reads the
 * options and hands material resolution to the skill manager's after-load queue. When the material
 * has the form "model:bone" and ModelEngine support is present, resolution waits further for model
 * registration. Each path ends in buildBulletItem, which fills the item factory and armor stand
 * options that spawn relies on. Each ArmorStandBulletTracker then shows the stand, and on every
 * tick moves it one step ahead along the velocity and sets its head pose from pitch plus static
 * and accumulating rotation.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.compatibility.AbstractModelEngineSupport;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

public class ArmorStandPacketBullet extends ProjectileBullet {

    /**
     * Resolved at spawn from the skill data and target to pick which players receive the armor
     * stand packets.
     */
    @MythicField(name = "audience",
            description = "The audience of the message")
    protected SkillAudience audience;

    /**
     * Stays null until the after-load task sets it, either from a Material name or from a
     * ModelEngine bone, with STONE as the fallback when parsing throws.
     */
    @MythicField(name = "bulletMaterial",
            aliases = {"material", "mat"},
            description = "The material to use for TRACKING, BLOCK, ITEM, or MYTHICITEM bullet types",
            defValue = "STONE")
    protected Material bulletMaterial = null;

    /**
     * On the ModelEngine path the bone's model id replaces the configured value.
     */
    @MythicField(name = "bulletModel",
            aliases = "model",
            description = "The custom model data of the bullet type",
            defValue = "0")
    protected int bulletModelId = 0;

    /**
     * buildBulletItem applies the color only when this is non-null.
     */
    @MythicField(name = "bulletColor",
            description = "The color of the bullet type if applicable i.e. potion color, leather armor.")
    protected String bulletColor = null;

    /**
     * Passed to the armor stand options as the small flag.
     */
    @MythicField(name = "bulletSmall",
            description = "Whether the bullet should use the small version or not")
    protected boolean bulletSmall = false;

    /**
     * When true, buildBulletItem adds Vanishing Curse to the head item.
     */
    @MythicField(name = "bulletEnchanted",
            aliases = "enchanted",
            description = "Whether the item should be enchanted or not",
            defValue = "false")
    protected boolean bulletEnchanted;

    @MythicField(name = "pitch",
            description = "The pitch rotation",
            defValue = "0")
    final PlaceholderDouble rotationPitch;

    @MythicField(name = "yaw",
            description = "The yaw rotation",
            defValue = "0")
    final PlaceholderDouble rotationYaw;

    @MythicField(name = "roll",
            description = "The roll rotation",
            defValue = "0")
    final PlaceholderDouble rotationRoll;

    /**
     * parseRotation combines this x,y,z string with pitch, yaw and roll, and any non-zero single
     * value replaces the matching component. The result goes straight into EulerAngle, so the
     * values are radians.
     */
    @MythicField(name = "rotation",
            aliases = "rot",
            description = "The rotation of the projectile, in the x,y,z format",
            defValue = "0,0,0")
    final String rotationString;


    @MythicField(name = "pitchSpeed",
            description = "The pitch rotation speed",
            defValue = "0")
    final PlaceholderDouble pitchSpeed;

    @MythicField(name = "yaw",
            description = "The yaw rotation speed",
            defValue = "0")
    final PlaceholderDouble yawSpeed;

    @MythicField(name = "roll",
            description = "The roll rotation speed",
            defValue = "0")
    final PlaceholderDouble rollSpeed;

    /**
     * Read from the keys pitchSpeed/ps, yawSpeed/ys, rollSpeed/rs and rotationSpeed/rotSpeed/rots,
     * and resolved again on every tick, so placeholders can change the spin rate while the bullet
     * is in flight.
     */
    @MythicField(name = "rotation",
            aliases = "rot",
            description = "The rotation speed of the projectile, in the x,y,z format",
            defValue = "0,0,0")
    final String rotationStringSpeed;
    /**
     * These sit on the outer object, so every tracker of this bullet shares them: rotation is set
     * on each tracker's first tick and rotationSpeed is reassigned on every tick.
     */
    AbstractVector rotationSpeed;
    AbstractVector rotation;

    /**
     * Null until buildBulletItem runs, which happens inside a queued task rather than in the
     * constructor.
     */
    private PacketArmorStand.PacketArmorStandOptions armorStandOptions;

    private ItemFactory bulletItemStack; // Built after load. Used in spawn

    public ArmorStandPacketBullet(final ProjectileBulletType type, final Projectile projectile, final MythicLineConfig config) {
        super(type, projectile, config);

        this.audience = config.getAudience("audience", "world");

        // Defaults
        final String strBulletMaterial = config.getString(new String[]{"bulletmaterial", "material", "mat"}, "STONE");
        this.bulletModelId = config.getInteger(new String[]{"bulletmodel", "model"}, 0);
        bulletColor = config.getString(new String[]{"bulletcolor"}, null);
        this.bulletEnchanted = config.getBoolean(new String[]{"bulletEnchanted","enchanted"}, false);


        this.rotationPitch = config.getPlaceholderDouble(new String[]{"pitch"}, 0.0);
        this.rotationYaw = config.getPlaceholderDouble(new String[]{"yaw"}, 0.0);
        this.rotationRoll = config.getPlaceholderDouble(new String[]{"roll"}, 0.0);
        this.rotationString = config.getString(new String[]{"rotation","rot"}, "0,0,0");

        this.pitchSpeed = config.getPlaceholderDouble(new String[]{"pitchSpeed", "ps"}, 0.0);
        this.yawSpeed = config.getPlaceholderDouble(new String[]{"yawSpeed", "ys"}, 0.0);
        this.rollSpeed = config.getPlaceholderDouble(new String[]{"rollSpeed", "rs"}, 0.0);
        this.rotationStringSpeed = config.getString(new String[]{"rotationSpeed", "rotSpeed", "rots"}, "0,0,0");


        // Runs after skills load, because material parsing and the ModelEngine lookup need the
        // plugin's compatibility layer.
        this.getPlugin().getSkillManager().queueAfterLoad(() -> {
            try {
                Optional<AbstractModelEngineSupport> support = this.getPlugin().getCompatibility().getModelEngine();
                // A colon with ModelEngine present means model and bone names, e.g. "m:b" looks up
                // bone "b" of model "m". A colon without ModelEngine falls through to valueOf,
                // which throws and ends in STONE.
                if (strBulletMaterial.contains(":") && support.isPresent()) {
                    support.get().queuePostModelRegistration(() -> {
                        try {
                            String[] mat = strBulletMaterial.split(":");
                            AbstractModelEngineSupport.ModelConfig modelConfig = support.get().getBoneModel(mat[0], mat[1]);
                            int id = modelConfig.getId();
                            // A bone id of -1 is treated as a failure. The exception is printed
                            // here, and this task then builds no item.
                            if (id == -1) throw new Exception();
                            this.bulletModelId = id;
                            this.bulletMaterial = modelConfig.getMaterial();
                            buildBulletItem();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    // The item is built by the queued registration task once the material is known.
                    return;
                } else {
                    // The name is upper-cased before lookup, so "stone" works. An unknown name
                    // throws IllegalArgumentException, which the catch below handles.
                    this.bulletMaterial = Material.valueOf(strBulletMaterial.toUpperCase());
                    this.bulletModelId = config.getInteger(new String[]{"bulletmodel", "model"}, 0);
                }
                this.bulletColor = config.getString(new String[]{"bulletcolor"}, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                MythicLogger.errorMechanicConfig(projectile, config, "Specified bullet material does not exist");
                // The fallback keeps the bullet visible as stone, and the buildBulletItem call
                // below still runs.
                this.bulletMaterial = Material.STONE;
            }
            buildBulletItem();
        });

    }

    /**
     * Applies the model id, then the optional color and enchant, and wraps the built item as the
     * head item of fresh armor stand options.
     */
    private void buildBulletItem() {
            this.bulletItemStack = BukkitItemStack.of(this.bulletMaterial)
                    .model(this.bulletModelId);

            if (this.bulletColor != null) {
                bulletItemStack.color(this.bulletColor);
            }
            if (this.bulletEnchanted) {
                bulletItemStack.enchant(Enchantment.VANISHING_CURSE);
            }
            this.armorStandOptions = PacketArmorStand.PacketArmorStandOptions.builder()
                    .headItem(bulletItemStack.build())
                    .small(this.bulletSmall)
                    .build();
    }


    @Override
    public BulletTracker create(Projectile.ProjectileTracker projectile, AbstractEntity target) {
        return new ArmorStandBulletTracker(projectile, target);
    }

    @Override
    public boolean isVirtual() {
        // True because the armor stand exists only as packets sent to the audience, not as a
        // server entity.
        return true;
    }

    public class ArmorStandBulletTracker extends BulletTracker {

        protected PacketArmorStand bullet;

        /**
         * Last pitch sent in a pose. A new pose goes out only when pitch moves by more than 0.01
         * radians, which avoids a pose packet on every tick of straight flight.
         */
        protected double lastPitch = 0;
        /**
         * Spin accumulated by this tracker alone, starting at zero and growing by rotationSpeed on
         * each tick that has a non-zero speed.
         */
        AbstractVector lastRotation= new AbstractVector(0,0,0);


        public ArmorStandBulletTracker(Projectile.ProjectileTracker projectile, AbstractEntity target) {
            super(projectile, target);
        }

        @Override
        public void spawn(final AbstractLocation start) {
            ArmorStandPacketBullet.this.bulletItemStack.build();
            // The stand is placed 1.4375 blocks below the tracked point, in both spawn and tick.
            AbstractLocation l = start.clone().subtract(0, 1.4375, 0);
            this.bullet = ArmorStandPacketBullet.this.getPlugin().getVolatileCodeHandler().getWorldHandler().createVirtualArmorStand(l, ArmorStandPacketBullet.this.armorStandOptions);
            AbstractLocation currentLocation = this.getProjectile().getPreviousLocation();
            AbstractVector currentVelocity = this.getProjectile().getCurrentVelocity();

            org.bukkit.Location to = BukkitAdapter.adapt(currentLocation).clone();
            // Scales the unit direction to magnitude / 7.6, so a projectile with velocity
            // magnitude 7.6 gets a step of exactly one block.
            Vector delta = BukkitAdapter.adapt(currentVelocity).normalize().multiply(this.getProjectile().getVelocityMagnitude() / 7.6);

            double yaw = Math.atan2(delta.getX(), delta.getZ());
            // Because cos(yaw) equals z divided by the horizontal length, this gives sqrt(x²+z²).
            // For example, delta (0,1,1) gives yaw 0, len 1 and pitch atan2(1,1) = π/4.
            double len = delta.getZ() / (Math.cos(yaw));
            double pitch = Math.atan2(delta.getY(), len);

            if (Math.abs(pitch - lastPitch) > 0.01f) {
                this.bullet.setHeadPose(new EulerAngle(-pitch, 0, 0));
                this.lastPitch = pitch;
            }

            org.bukkit.Location loc = to.clone().add(delta).subtract(0, 1.4375, 0);
            float newYaw = (float) Math.toDegrees(-yaw);
            loc.setYaw(newYaw);
            // Sends the spawn to the players resolved from the skill data and this tracker's
            // target.
            this.bullet.spawn(ArmorStandPacketBullet.this.audience.get(this.getProjectile().getData(), getTarget()));

        }

        @Override
        public void tick(final AbstractLocation origin) {
            // Every fifth tick (timesRan 5, 10, 15, …) refreshes which players can see the stand,
            // instead of doing so on every tick.
            if (this.getProjectile().getTimesRan() % 5 == 0) this.bullet.updateRenderedPlayers();
            AbstractLocation currentLocation = this.getProjectile().getPreviousLocation();
            AbstractVector currentVelocity = this.getProjectile().getCurrentVelocity();
            org.bukkit.Location to = BukkitAdapter.adapt(currentLocation).clone();
            Vector delta = BukkitAdapter.adapt(currentVelocity).normalize().multiply(this.getProjectile().getVelocityMagnitude() / 7.6);

            double yaw = Math.atan2(delta.getX(), delta.getZ());
            double len = delta.getZ() / (Math.cos(yaw));
            double pitch = Math.atan2(delta.getY(), len);

            // On the first tick the static rotation is added on top of the pitch. The check below
            // keeps that rotation when it resends the pose for a pitch change.
            if (this.getProjectile().getTimesRan() == 1) {
                //default rotation setting
                rotation = parseRotation(rotationString, rotationPitch, rotationYaw, rotationRoll, this.getProjectile().getData());
                this.bullet.setHeadPose(new EulerAngle(-pitch+rotation.getX(), rotation.getY(), rotation.getZ()));
            }

            // Pitch change
            if (Math.abs(pitch - lastPitch) > 0.01f) {
                // rotation stays null until some tracker of this bullet has run its first tick,
                // and in that case only the pitch is applied.
                if (rotation != null) {
                    this.bullet.setHeadPose(new EulerAngle(-pitch+rotation.getX(), rotation.getY(), rotation.getZ()));
                } else {
                    this.bullet.setHeadPose(new EulerAngle(-pitch, 0, 0));
                }
                this.lastPitch = pitch;
            }
            org.bukkit.Location loc = to.clone().add(delta).subtract(0, 1.4375, 0);
            float newYaw = (float) Math.toDegrees(-yaw);
            loc.setYaw(newYaw);

            //Rotation
            rotationSpeed = parseRotation(rotationStringSpeed, pitchSpeed, yawSpeed, rollSpeed, this.getProjectile().getData());
            // Spin applies only when some speed component is non-zero. This pose is set after the
            // pitch pose, so it is the last one set on that tick. For example, yaw speed 0.1 gives
            // y = 1.0 radian after ten ticks.
            if (rotationSpeed.length() > 0) {
                this.lastRotation.add(rotationSpeed);
                EulerAngle euler = new EulerAngle(this.lastRotation.getX(), this.lastRotation.getY(), this.lastRotation.getZ());
                this.bullet.setHeadPose(euler);
            }


            // Sends the new position together with the yaw computed from the direction of travel.
            this.bullet.update(BukkitAdapter.adapt(loc));
        }

        @Override
        public void despawn() {
            // Tells clients to remove the packet armor stand.
            this.bullet.destroy();
        }
    }
    /**
     * Splits on commas and resolves each part as a placeholder double. Any count other than three
     * is logged and leaves all components at 0. Pitch, yaw and roll then override components only
     * when non-zero: "0.5,0,0" with yaw 1.2 gives (0.5, 1.2, 0), but a yaw of 0 cannot reset a
     * non-zero y.
     */
    AbstractVector parseRotation(String rotationString, PlaceholderDouble pPitch, PlaceholderDouble pYaw, PlaceholderDouble pRoll, SkillMetadata data) {
        String[] split = rotationString.split(",");
        double x = 0, y = 0, z = 0;
        if(split.length == 3) {
            try{
                x = PlaceholderDouble.of(split[0]).get(data);
                y = PlaceholderDouble.of(split[1]).get(data);
                z = PlaceholderDouble.of(split[2]).get(data);
            } catch (NumberFormatException e) {
                MythicLogger.error("Invalid format for "+rotationString+" in "+this.getConfig().getLine());
            }
        } else {
            MythicLogger.error("Invalid format for "+rotationString+" in "+this.getConfig().getLine());
        }
        double pitch = pPitch.get(data);
        if(pitch!=0) {
            x = pitch;
        }
        double yaw = pYaw.get(data);
        if(yaw!=0) {
            y = yaw;
        }
        double roll = pRoll.get(data);
        if(roll!=0) {
            z = roll;
        }
        return new AbstractVector(x, y, z);
    }
}
