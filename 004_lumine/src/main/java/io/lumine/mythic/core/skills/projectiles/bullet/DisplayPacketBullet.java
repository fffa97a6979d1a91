/*
 * Renders a projectile bullet as a packet-only item display riding a packet armor stand, so no
 * real entity exists on the server. The constructor reads display settings from the mechanic line,
 * then queues the item lookup until skills finish loading; that lookup fills in material and model
 * values and calls build(), which prepares one shared item stack and display builder. Each
 * projectile gets a DisplayPacketBulletTracker, which builds its own display from that builder in
 * spawn, moves and turns it in tick, and removes both packet entities in despawn. parseRotation
 * turns "x,y,z" strings plus per-axis placeholders into vectors for rotation, translation and spin
 * speed.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.compatibility.AbstractModelEngineSupport;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.net.URI;
import java.util.Collection;
import java.util.Optional;
import java.util.OptionalInt;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Display;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DisplayPacketBullet extends ProjectileBullet {

    protected @MythicField(name = "audience", description = "The audience of the effect") SkillAudience audience;
    protected @MythicField(name = "bulletMaterial", aliases = { "material", "mat" }, description = "The material to use for TRACKING, BLOCK, ITEM, or MYTHICITEM bullet types", defValue = "STONE") Material bulletMaterial = null;

    protected @MythicField(name = "bulletModel", aliases = { "model" }, description = "The model of the bullet type", defValue = "null") NamespacedKey bulletModel = null;
    protected @MythicField(name = "bulletCustomModelData", aliases = { "cmd" }, description = "The custom model data of the bullet type", defValue = "0") int bulletModelId = 0;
    protected @MythicField(name = "bulletGeneration", description = "A model to generate for the bullet (requires Crucible)") String bulletGeneration = null;

    protected @MythicField(name = "bulletColor", description = "The color of the bullet type if applicable i.e. potion color, leather armor.") String bulletColor = null;
    protected @MythicField(name = "bulletBillboarding", aliases = { "bulletBillboard" }, description = "The billboarding for the display bullet.") String bulletBillboarding = null;
    protected @MythicField(name = "bulletCullingDistance", aliases = { "bulletViewDistance","bulletViewRange" }, description = "The bullet's brightness") int bulletCullingDistance = 50;
    protected @MythicField(name = "bulletCullingHeight", aliases = { "cullHeight" }, description = "The bullet's display height") float bulletCullingHeight = 0f;
    protected @MythicField(name = "bulletCullingWidth", aliases = { "cullWidth" }, description = "The bullet's display width") float bulletCullingWidth = 0f;
    protected @MythicField(name = "bulletBrightness", aliases = { "bulletBrightnessBlock" }, description = "The bullet's brightness") int bulletBrightnessBlock = -1;
    protected @MythicField(name = "bulletBrightnessSky", description = "The bullet's sky light brightness") int bulletBrightnessSky = -1;
    /**
     * Packed light value handed to the display builder: block light in bits 4 and up, sky light in
     * bits 20 and up, or -1 to leave brightness alone.
     */
    protected int bulletBrightness = -1;
    protected @MythicField(name = "bulletEnchanted", aliases = { "enchanted" }, description = "Whether the item should be enchanted or not", defValue = "false") boolean bulletEnchanted;

    @MythicField(name = "pitch", description = "The pitch rotation", defValue = "0") final PlaceholderDouble rotationPitch;
    @MythicField(name = "yaw", description = "The yaw rotation", defValue = "0") final PlaceholderDouble rotationYaw;
    @MythicField(name = "roll", description = "The roll rotation", defValue = "0") final PlaceholderDouble rotationRoll;
    @MythicField(name = "rotation", aliases = { "rot" }, description = "The rotation of the projectile, in the x,y,z format", defValue = "0,0,0") final String rotationString;


    @MythicField(name = "tx", description = "The X position translation", defValue = "0") final PlaceholderDouble translationX;
    @MythicField(name = "ty", description = "The Y position translation", defValue = "0") final PlaceholderDouble translationY;
    @MythicField(name = "tz", description = "The Z position translation", defValue = "0") final PlaceholderDouble translationZ;
    @MythicField(name = "translation", aliases = {"pos", "offset" }, description = "The translation of the projectile, in the x,y,z format", defValue = "0,0,0") final String translation;

    @MythicField(name = "pitchSpeed", description = "The pitch rotation speed", defValue = "0") final PlaceholderDouble pitchSpeed;
    @MythicField(name = "yaw", description = "The yaw rotation speed", defValue = "0") final PlaceholderDouble yawSpeed;
    @MythicField(name = "roll", description = "The roll rotation speed", defValue = "0") final PlaceholderDouble rollSpeed;
    @MythicField(name = "rotation", aliases = { "rot" }, description = "The rotation speed of the projectile, in the x,y,z format", defValue = "0,0,0") final String rotationStringSpeed;
    /**
     * Spin added to the rotation transformation on every tick; recomputed in tick so placeholder
     * values can change while the projectile flies.
     */
    AbstractVector rotationSpeed;

    /**
     * When set, the display spawns empty and gets its item on the first tick, using bulletItem.
     */
    @MythicField(name = "hideFirstTick", aliases = {"hft"}, description = "Hides the item for the first tick", defValue = "0,0,0") final boolean hideFirstTick;

    /**
     * Bukkit copy of the bullet item, filled by build() only when hideFirstTick is set, so tick
     * can hand it to the display later.
     */
    ItemStack bulletItem;
    NamespacedKey bulletItemModel;
    String bulletSkinTexture;

    protected @MythicField(name = "bulletScale", description = "The bullet's size scale") PlaceholderString bulletScale;

    public DisplayPacketBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
        super(type, projectile, config);

        audience = config.getAudience("audience", "world");

        // Kept as raw text because it may name a MythicItem, a ModelEngine "model:bone" pair or a
        // plain item, and which one it is can only be checked after loading.
        String strBulletMaterial = config.getString(new String[] { "bulletmaterial", "bulletitem", "material", "mat" }, "LEATHER_BOOTS");

        String bulletModel = config.getString(new String[] { "bulletmodel", "model" }, null);
        this.bulletModelId = config.getInteger(new String[] { "bulletcustommodeldata", "custommodeldata", "cmd" }, 0);
        this.bulletGeneration = config.getString(new String[] { "bulletgeneration", "bulletgen", "generation" }, null);

        // A purely numeric model value is treated as custom model data instead of a model key;
        // text without a namespace gets "minecraft:", so "arrow" becomes minecraft:arrow.
        if (bulletModel != null) {
            OptionalInt maybeNumber = Numbers.parseInteger(bulletModel);
            if (maybeNumber.isPresent()) {
                this.bulletModelId = maybeNumber.getAsInt();
                this.bulletModel = null;
            } else if (!bulletModel.contains(":"))
                this.bulletModel = NamespacedKey.fromString("minecraft:" + bulletModel);
            else
                this.bulletModel = NamespacedKey.fromString(bulletModel);
        }
        this.bulletColor = config.getString(new String[] { "bulletcolor" }, null);
        this.bulletEnchanted = config.getBoolean(new String[] { "bulletEnchanted", "enchanted" }, false);
        this.bulletCullingDistance = config.getInteger(new String[] { "bulletCullingDistance", "bulletViewDistance", "bulletViewRange" }, 50);
        this.bulletCullingHeight = config.getFloat(new String[] { "bulletCullingHeight", "cullHeight" }, 0f);
        this.bulletCullingWidth = config.getFloat(new String[] { "bulletCullingWidth", "cullWidth" }, 0f);
        this.bulletBillboarding = config.getString(new String[] { "bulletBillboarding", "bulletBillboard" }, Display.Billboard.FIXED.toString());
        this.bulletBrightnessBlock = config.getInteger(new String[] { "bulletbrightness", "bulletbrightnessblock" }, -1);
        // Sky light falls back to the block light value, so setting only bulletBrightness lights
        // both channels the same.
        this.bulletBrightnessSky = config.getInteger(new String[] { "bulletbrightnesssky" }, bulletBrightnessBlock);

        // Example: block 15 and sky 15 give 15<<4 = 240 and 15<<20 = 15728640, so the packed value
        // is 15728880.
        if(bulletBrightnessBlock > -1 || bulletBrightnessSky > -1)
            this.bulletBrightness = bulletBrightnessBlock << 4 | bulletBrightnessSky << 20;
        else this.bulletBrightness = -1;

        this.rotationPitch = config.getPlaceholderDouble(new String[] {"pitch"}, 0);
        this.rotationYaw = config.getPlaceholderDouble(new String[] {"yaw"}, 0);
        this.rotationRoll = config.getPlaceholderDouble(new String[] {"roll"}, 0);
        this.rotationString = config.getString(new String[] { "rotation", "rot" }, "0,0,0");

        this.translationX = config.getPlaceholderDouble(new String[] {"tx"}, 0);
        this.translationY = config.getPlaceholderDouble(new String[] {"ty"}, 0);
        this.translationZ = config.getPlaceholderDouble(new String[] {"tz"}, 0);
        this.translation = config.getString(new String[] { "translation", "pos", "offset" }, "0,0,0");

        this.pitchSpeed = config.getPlaceholderDouble(new String[] {"pitchSpeed", "ps"}, 0);
        this.yawSpeed = config.getPlaceholderDouble(new String[] {"yawSpeed", "ys"}, 0);
        this.rollSpeed = config.getPlaceholderDouble(new String[] {"rollSpeed", "rs"}, 0);
        this.rotationStringSpeed = config.getString(new String[] { "rotationSpeed", "rotSpeed", "rots" }, "0,0,0");

        this.hideFirstTick = config.getBoolean(new String[] { "hideFirstTick", "hft"}, false);

        // Scale is a placeholder string; build() parses it once when static, otherwise each
        // tracker parses it at spawn with the caster's metadata.
        this.bulletScale = config.getPlaceholderString(new String[] { "bulletscale", "scale" }, "0.5,0.5,0.5");
        this.bulletColor = config.getString(new String[] { "bulletcolor" }, null);

        this.bulletYOffset = config.getDouble(new String[] { "bulletyoffset", "byoffset", "byo" }, 0.2);

        // Item lookup waits until skills finish loading so MythicItems and ModelEngine models
        // defined anywhere can be resolved; until this runs, options and bulletItemStack are still
        // unset.
        getPlugin().getSkillManager().queueAfterLoad(() -> {
            try {
                Optional<MythicItem> maybeItem = getPlugin().getItemManager().getItem(strBulletMaterial);
                // A MythicItem wins: its material, item model, custom model data and skull texture
                // are copied, and build() runs right away.
                if (maybeItem.isPresent()) {
                    MythicItem mythicItem = maybeItem.get();
                    this.bulletMaterial = mythicItem.getMaterial();
                    this.bulletModel = mythicItem.getItemModel() == null ? null : NamespacedKey.fromString(mythicItem.getItemModel());
                    this.bulletModelId = mythicItem.getCustomModelData();
                    this.bulletItemModel = mythicItem.getItemModel() == null ? null : NamespacedKey.fromString(mythicItem.getItemModel());
                    this.bulletSkinTexture = mythicItem.getSkinURL();
                    build();
                    return;
                }

                Optional<AbstractModelEngineSupport> support = getPlugin().getCompatibility().getModelEngine();
                // Only "model:bone" text is sent to ModelEngine, and only once its models are
                // registered; the bone's id and material replace the configured ones, and an id of
                // -1 counts as failure.
                if (strBulletMaterial.contains(":") && support.isPresent()) {
                    support.get().queuePostModelRegistration(() -> {
                        try {
                            String[] mat = strBulletMaterial.split(":");
                            AbstractModelEngineSupport.ModelConfig modelConfig = support.get().getBoneModel(mat[0], mat[1]);
                            int id = modelConfig.getId();
                            if (id == -1) throw new Exception();
                            this.bulletModelId = id;

                            this.bulletMaterial = modelConfig.getMaterial();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure in the ModelEngine lookup falls back to a stone item,
                            // and build() still runs so trackers get a display builder.
                            this.bulletMaterial = Material.STONE;
                        }
                        build();
                        if (this.bulletGeneration != null && getPlugin().getCompatibility().getCrucible().isPresent() && getProjectileMechanic().getPack() != null)
                            getPlugin().getCompatibility().getCrucible().get().addItemToGeneration(getProjectileMechanic().getPack(), this.bulletMaterial, bulletModelId, config);
                    });
                    return;
                }
                // Plain item path: bulletMaterial stays null here, so build() keeps this created
                // stack instead of replacing it with a bare material stack.
                bulletItemStack = getPlugin().getBootstrap().createItem(strBulletMaterial);
                // Without a configured model id the created item keeps its own custom model data.
                if (this.bulletModelId == 0) this.bulletModelId = -1;
            } catch (Exception ex) {
                ex.printStackTrace();

                MythicLogger.errorMechanicConfig(projectile, config, "Specified bullet material does not exist");
                // An unknown material falls back to stone; the build() below runs either way.
                this.bulletMaterial = Material.STONE;
            }
            build();
            // Crucible gets the item added to generation only when bulletGeneration is set,
            // Crucible is present and the mechanic has a pack.
            if (this.bulletGeneration != null && getPlugin().getCompatibility().getCrucible().isPresent() && getProjectileMechanic().getPack() != null)
                getPlugin().getCompatibility().getCrucible().get().addItemToGeneration(getProjectileMechanic().getPack(), this.bulletMaterial, bulletModelId, config);
        });
    }
    /**
     * One builder shared by every tracker of this bullet; each spawn builds a fresh display from
     * it.
     */
    private PacketItemDisplay.PacketItemDisplayBuilder options;
    private AbstractItemStack bulletItemStack;
    /**
     * Applies the resolved settings to bulletItemStack in a fixed order: material replaces the
     * stack first, then model key, custom model data (only when 0 or higher), item model, skull
     * texture, color and glow, before the builder copies the item.
     */
    private void build() {
        if (this.bulletMaterial != null)
            bulletItemStack = BukkitAdapter.adapt(this.bulletMaterial);
        if (this.bulletModel != null)
            bulletItemStack.itemModel(this.bulletModel);
        if (this.bulletModelId > -1)
            bulletItemStack.modelData(this.bulletModelId);
        if (this.bulletItemModel != null)
            bulletItemStack.itemModel(this.bulletItemModel);
        if (this.bulletSkinTexture != null)
            bulletItemStack.skullTexture(URI.create(this.bulletSkinTexture));

        if (this.bulletColor != null)
            bulletItemStack.color(this.bulletColor);

        bulletItemStack.enchantmentGlow(this.bulletEnchanted);

        // With hideFirstTick the builder gets no item, and the item is kept in bulletItem for tick
        // to set later.
        if(hideFirstTick){
            bulletItem = BukkitAdapter.adapt(bulletItemStack);
            options = PacketItemDisplay.create()
                    .height(this.bulletCullingHeight)
                    .width(this.bulletCullingWidth)
                    .billboard(this.bulletBillboarding)
                    .brightness(this.bulletBrightness)
                    ;
        } else {
            options = PacketItemDisplay.create()
                    .item(BukkitAdapter.adapt(bulletItemStack))
                    .height(this.bulletCullingHeight)
                    .width(this.bulletCullingWidth)
                    .billboard(this.bulletBillboarding)
                    .brightness(this.bulletBrightness)
                    ;
        }

        AbstractVector bulletScaleStatic = null;
        // A static scale is parsed once for all trackers; on a bad value the default 0.5,0.5,0.5
        // is used and the error is logged.
        if (this.bulletScale.isStatic()) {
            try {
                bulletScaleStatic = new AbstractVector(this.bulletScale.get());
            } catch (Throwable ex) {
                bulletScaleStatic = new AbstractVector(0.5, 0.5, 0.5);

                MythicLogger.errorMechanic(getProjectileMechanic(), "Invalid bullet scale set: " + this.bulletScale.get());
            }
        }

        if (bulletScaleStatic != null)
            options.scale(bulletScaleStatic);
    }

    /**
     * Each call gives a new tracker, so every projectile has its own mount, display and
     * accumulated rotation.
     */
    @Override public BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {
        return new DisplayPacketBulletTracker(projectile, target);
    }

    @Override
    public boolean isVirtual() {
        // Reports the bullet as virtual, since both its armor stand and its display exist only as
        // packets.
        return true;
    }

    /**
     * Holds one projectile's packet armor stand and item display; spawn must run before tick or
     * despawn, since both entities are created there.
     */
    public class DisplayPacketBulletTracker extends BulletTracker implements IItemBulletTracker {

        protected PacketArmorStand mount;
        protected PacketItemDisplay bullet;

        public DisplayPacketBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
            super(projectile, target);
        }

        /**
         * Running rotation transformation for this tracker; starts from the configured rotation in
         * spawn and grows by rotationSpeed each tick.
         */
        AbstractVector lastRotation = new AbstractVector(0, 0, 0);

        @Override
        public void spawn(AbstractLocation start) {
            BukkitAdapter.adapt(bulletItemStack);

            AbstractLocation l = start.clone();
            AbstractLocation mountLocation = l.clone();
            // The mount is placed with zero yaw and pitch; the facing of the bullet comes from the
            // display's own rotation, set in tick.
            mountLocation.setYaw(0);
            mountLocation.setPitch(0);
            mount = new PacketArmorStand<>(mountLocation);
            // The display is built at the start location with the shared item, culling size,
            // billboard, brightness and static scale.
            bullet = options.build(l);

            getProjectile().getPreviousLocation();
            AbstractVector currentVelocity = getProjectile().getCurrentVelocity();

            // A zero velocity would make normalize() divide by zero, so the direction falls back
            // to +Z.
            AbstractVector dir = (currentVelocity.lengthSquared() > 0.0) ? currentVelocity.clone().normalize() : new AbstractVector(0, 0, 1);
            AbstractLocation loc = start.clone().add(dir.multiply(bulletForwardOffset)).add(0.0, bulletYOffset, 0.0);

            double yaw = Math.atan2(dir.getX(), dir.getZ());
            double len = Math.sqrt(dir.getX() * dir.getX() + dir.getZ() * dir.getZ());
            float pitch = (float) Math.atan2(dir.getY(), len);

            float newYaw = (float) Math.toDegrees(-yaw) + 180f;
            float newPitch = (float) Math.toDegrees(-pitch);

            loc.setYaw(newYaw);
            loc.setPitch(newPitch);

            // Initial rotation: the "rotation" string, with any nonzero pitch, yaw or roll
            // placeholder overriding its matching axis.
            lastRotation = parseRotation(rotationString, rotationPitch, rotationYaw, rotationRoll, getProjectile().getData());
            bullet.setRotationTransformation((float) lastRotation.getX(), (float) lastRotation.getY(), (float) lastRotation.getZ());

            // Translation shares the same parser, so "tx", "ty" and "tz" override the parts of the
            // "translation" string the same way.
            AbstractVector translationVector = parseRotation(translation, translationX, translationY, translationZ, getProjectile().getData());
            bullet.setTranslationTransformation((float) translationVector.getX(), (float) translationVector.getY(), (float) translationVector.getZ());

            // Viewers are chosen once here from the audience setting, using the caster's metadata
            // and this tracker's target.
            Collection<AbstractPlayer> seen = audience.get(getProjectile().getData(), getTarget());

            // Placeholder scales are resolved here per projectile, because the static path in
            // build() skipped them.
            if (!bulletScale.isStatic()) {
                AbstractVector scaleVector = new AbstractVector(bulletScale.get(getProjectile().getData()));

                bullet.setScale(scaleVector);
            }

            mount.getRenderer().setCullingDistance(bulletCullingDistance);
            bullet.getRenderer().setCullingDistance(bulletCullingDistance);

            // The display is spawned together with its mount for the chosen viewers.
            bullet.getRenderer().spawnWithMount(seen, mount.getRenderer());

            // Attaching the display as passenger waits one tick on an async scheduler, after the
            // spawn call above has been made.
            Schedulers.async().runLater(() -> mount.getRenderer().addPassenger(bullet.getRenderer()), 1L);
        }

        @Override
        public void tick(AbstractLocation origin) {
            // Nothing happens until spawn has created both entities.
            if (mount == null || bullet == null) return;

            // With hideFirstTick the item appears on the run where the counter reads 1, so the
            // first frame stays empty.
            if(hideFirstTick && getProjectile().getTimesRan() == 1){
                bullet.setItem(bulletItem);
            }

            // The set of players each entity is shown to is refreshed only every fifth run, when
            // timesRan is a multiple of 5.
            if (getProjectile().getTimesRan() % 5 == 0) {
                mount.getRenderer().updateRenderedPlayers();
                bullet.getRenderer().updateRenderedPlayers();
            }

            AbstractVector currentVelocity = getProjectile().getCurrentVelocity();

            AbstractVector dir = (currentVelocity.lengthSquared() > 0.0) ? currentVelocity.clone().normalize() : new AbstractVector(0, 0, 1);
            // The drawn position is moved forward along the flight direction by
            // bulletForwardOffset and up by bulletYOffset, 0.2 blocks unless configured.
            AbstractLocation loc = origin.clone().add(dir.multiply(bulletForwardOffset)).add(0.0, bulletYOffset, 0.0);

            // Yaw is measured from +Z toward +X; for example direction (0,0,1) gives 0, which
            // becomes 180 after negation and the +180 shift, and (1,0,0) gives 90 degrees.
            double yaw = Math.atan2(dir.getX(), dir.getZ());
            double len = Math.sqrt(dir.getX() * dir.getX() + dir.getZ() * dir.getZ());
            // Pitch uses the horizontal length, so straight up (0,1,0) gives 90 degrees, which
            // becomes -90 after negation.
            float pitch = (float) Math.atan2(dir.getY(), len);

            float newYaw = (float) Math.toDegrees(-yaw) + 180f;
            float newPitch = (float) Math.toDegrees(-pitch);

            loc.setYaw(newYaw);
            loc.setPitch(newPitch);

            rotationSpeed = parseRotation(rotationStringSpeed, pitchSpeed, yawSpeed, rollSpeed, getProjectile().getData());
            bullet.setRotation(newYaw,newPitch);
            // Spin is applied only when the speed vector is nonzero; a speed of 0,10,0 adds 10 to
            // the middle axis each tick, so 30 after three ticks.
            if(rotationSpeed.length() > 0){
                lastRotation.add(rotationSpeed);
                bullet.setRotationTransformation((float) lastRotation.getX(), (float) lastRotation.getY(), (float) lastRotation.getZ());
            }

            // The display is moved and its pending changes sent before the mount is teleported to
            // the same place.
            bullet.setPosition(loc);
            bullet.update();
            mount.teleport(loc);
        }

        /**
         * Both packet entities are removed; this relies on spawn having created them.
         */
        @Override public void despawn() {
            mount.destroy();
            bullet.destroy();
        }

        /**
         * Changes only this tracker's display: a clone of the shared stack gets the new custom
         * model data, so other projectiles keep their item.
         */
        @Override public void setBulletItemModel(int model) {
            ItemStack item = BukkitAdapter.adapt(bulletItemStack).clone();
            ItemMeta meta = item.getItemMeta();
            meta.setCustomModelData(model);
            item.setItemMeta(meta);
            bullet.setItem(item);
        }
    }

    /**
     * Returns x, y and z from a comma string with exactly three parts, each of which may be a
     * placeholder; any other count logs an error and leaves all three at 0.
     */
    AbstractVector parseRotation(String rotationString, final PlaceholderDouble pPitch, final PlaceholderDouble pYaw, final PlaceholderDouble pRoll, SkillMetadata data){
        String[] split = rotationString.split(",");
        double x = 0.0, y = 0.0, z = 0.0;
        if (split.length == 3) {
            try {
                x = PlaceholderDouble.of(split[0]).get(data);
                y = PlaceholderDouble.of(split[1]).get(data);
                z = PlaceholderDouble.of(split[2]).get(data);
            } catch (NumberFormatException e) {
                MythicLogger.error("Invalid format for " + rotationString + " in " + this.getConfig().getLine());
            }
        } else MythicLogger.error("Invalid format for " + rotationString + " in " + this.getConfig().getLine());

        // Each nonzero placeholder replaces its axis from the string; for example "10,20,30" with
        // yaw 45 gives (10,45,30), while a placeholder of exactly 0 cannot force an axis to zero.
        double pitch = pPitch.get(data);
        if (pitch != 0.0) x = pitch;
        double yaw = pYaw.get(data);
        if (yaw != 0.0) y = yaw;
        double roll = pRoll.get(data);
        if (roll != 0.0) z = roll;
        return new AbstractVector(x, y, z);
    }
}
