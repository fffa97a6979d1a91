/*
 * Builds a projectile bullet shown to players only through packet-level entities: an item display
 * riding an invisible armor stand mount. The constructor reads every display, brightness,
 * transformation and scale option from the mechanic line, then queues a task that resolves the
 * bullet item and calls build() to prepare a reusable display builder. Each fired projectile gets
 * a DisplayPacketBulletTracker whose spawn() builds the display from that builder, and whose
 * tick() points it along the velocity, advances any spin and moves the display and its mount to
 * the projectile's current location. Item, builder and rotation speed live on the outer bullet and
 * are shared by all of its trackers.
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
import io.lumine.mythic.api.volatilecode.virtual.PacketEntityRenderer;
import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.compatibility.AbstractModelEngineSupport;
import io.lumine.mythic.bukkit.compatibility.CrucibleSupport;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.mechanics.OrbitalMechanic;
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

/**
 * One instance per mechanic line; per-projectile state is kept in the inner tracker, while the
 * resolved item and builder are shared by every projectile this line fires.
 */
public class DisplayPacketBullet extends ProjectileBullet {

	/*
	 * settings
	 */
	@MythicField(
			name = "audience",
			description = "The audience of the effect"
	)
	protected SkillAudience audience;

	/*
	 * dynamic bullet settings
	 */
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
			description = "The model of the bullet type",
			defValue = "null"
	)
	protected NamespacedKey bulletModel = null;

	@MythicField(
			name = "bulletCustomModelData",
			aliases = {"cmd"},
			description = "The custom model data of the bullet type",
			defValue = "0"
	)
	protected int bulletModelId = 0;

	@MythicField(
			name = "bulletGeneration",
			description = "A model to generate for the bullet (requires Crucible)"
	)
	protected String bulletGeneration = null;

	@MythicField(
			name = "bulletColor",
			description = "The color of the bullet type if applicable i.e. potion color, leather armor."
	)
	protected String bulletColor = null;

	// Display modifiers
	@MythicField(
			name = "bulletBillboarding",
			aliases = {"bulletBillboard"},
			description = "The billboarding for the display bullet."
	)
	protected String bulletBillboarding = null;
	@MythicField(
			name = "bulletCullingDistance",
			aliases = {"bulletViewDistance", "bulletViewRange"},
			description = "The bullet's brightness"
	)
	protected int bulletCullingDistance = 50;

	@MythicField(
			name = "bulletCullingHeight",
			aliases = { "cullHeight" },
			description = "The bullet's display height"
	)
	protected float bulletCullingHeight = 0;
	@MythicField(
			name = "bulletCullingWidth",
			aliases = { "cullWidth" },
			description = "The bullet's display width"
	)
	protected float bulletCullingWidth = 0;
	@MythicField(
			name = "bulletBrightness",
			aliases = { "bulletBrightnessBlock" },
			description = "The bullet's brightness"
	)
	protected int bulletBrightnessBlock = -1;

	@MythicField(
			name = "bulletBrightnessSky",
			description = "The bullet's sky light brightness"
	)
	protected int bulletBrightnessSky = -1;

	/**
	 * Packed light value handed to the display builder; -1 means no brightness was set.
	 */
	protected int bulletBrightness = -1;

	@MythicField(
			name = "bulletEnchanted",
			aliases = {"enchanted"},
			description = "Whether the item should be enchanted or not",
			defValue = "false"
	)
	protected boolean bulletEnchanted;

	// Transformation config
	@MythicField(
			name = "pitch",
			description = "The pitch rotation",
			defValue = "0"
	)
	final PlaceholderDouble rotationPitch;
	@MythicField(
			name = "yaw",
			description = "The yaw rotation",
			defValue = "0"
	)
	final PlaceholderDouble rotationYaw;
	@MythicField(
			name = "roll",
			description = "The roll rotation",
			defValue = "0"
	)
	final PlaceholderDouble rotationRoll;

	@MythicField(
			name = "rotation",
			aliases = { "rot" },
			description = "The rotation of the projectile, in the x,y,z format",
			defValue = "0,0,0"
	)
	final String rotationString;

	@MythicField(
			name = "tx",
			description = "The X position translation",
			defValue = "0"
	)
	final PlaceholderDouble translationX;
	@MythicField(
			name = "ty",
			description = "The Y position translation",
			defValue = "0"
	)
	final PlaceholderDouble translationY;
	@MythicField(
			name = "tz",
			description = "The Z position translation",
			defValue = "0"
	)
	final PlaceholderDouble translationZ;
	@MythicField(
			name = "translation",
			aliases = { "pos", "offset" },
			description = "The translation of the projectile, in the x,y,z format",
			defValue = "0,0,0"
	)
	final String translation;

	@MythicField(
			name = "pitchSpeed",
			description = "The pitch rotation speed",
			defValue = "0"
	)
	final PlaceholderDouble pitchSpeed;
	@MythicField(
			name = "yaw",
			description = "The yaw rotation speed",
			defValue = "0"
	)
	final PlaceholderDouble yawSpeed;
	@MythicField(
			name = "roll",
			description = "The roll rotation speed",
			defValue = "0"
	)
	final PlaceholderDouble rollSpeed;
	@MythicField(
			name = "rotation",
			aliases = { "rot" },
			description = "The rotation speed of the projectile, in the x,y,z format",
			defValue = "0,0,0"
	)
	final String rotationStringSpeed;

	/**
	 * Recomputed from the speed placeholders on every tick of any tracker and stored here, so it
	 * is shared by all projectiles of this bullet.
	 */
	AbstractVector rotationSpeed;

	/**
	 * Pre-parsed x,y,z parts of the rotation, translation and rotation-speed strings; an entry is
	 * null when its string did not split into exactly three parts, and parseRotation then treats
	 * the triple as zeros.
	 */
	private final PlaceholderDouble[] rotationComponents;
	private final PlaceholderDouble[] translationComponents;
	private final PlaceholderDouble[] rotationSpeedComponents;

	// Should the projectile be hidden for the first tick, then revealed
	@MythicField(
			name = "hideFirstTick",
			aliases = { "hft" },
			description = "Hides the item for the first tick",
			defValue = "0,0,0"
	)
	final boolean hideFirstTick;

	/**
	 * Set by build() only when hideFirstTick is on; the tracker puts this item on the display on
	 * the first tick instead of spawning with it.
	 */
	ItemStack bulletItem;
	NamespacedKey bulletItemModel;
	String bulletSkinTexture;

	@MythicField(
			name = "bulletScale",
			description = "The bullet's size scale"
	)
	protected PlaceholderString bulletScale;

	/**
	 * Shared builder prepared by build(); spawn() calls build(location) on it for each new
	 * display, so it must exist before any projectile spawns.
	 */
	private PacketItemDisplay.PacketItemDisplayBuilder options;
	/**
	 * Item the bullet is made from; set either by the bootstrap item lookup or by build() from
	 * bulletMaterial.
	 */
	private AbstractItemStack bulletItemStack;

	/**
	 * Reads all options synchronously, but the item itself is resolved later in the after-load
	 * task, so options and bulletItemStack stay null until that task has run build().
	 */
	public DisplayPacketBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
		super(type, projectile, config);

		audience = config.getAudience("audience", "world");

		// Kept as raw text because it may name a Mythic item, a model bone written as model:bone,
		// or a plain item; which one it is gets decided in the after-load task.
		String strBulletMaterial = config.getString(new String[] { "bulletmaterial", "bulletitem", "material", "mat" }, "LEATHER_BOOTS");
		String bulletModel = config.getString(new String[] { "bulletmodel", "model" }, null);
		this.bulletModelId = config.getInteger(new String[] { "bulletcustommodeldata", "custommodeldata", "cmd" }, 0);
		this.bulletGeneration = config.getString(new String[] { "bulletgeneration", "bulletgen", "generation" }, null);
		// A purely numeric model is taken as custom model data, e.g. model=12 sets bulletModelId
		// to 12 and leaves bulletModel null; otherwise it becomes a namespaced key, with
		// "minecraft:" added when no namespace is given, so model=sword becomes minecraft:sword.
		if (bulletModel != null) {
			OptionalInt maybeNumber = Numbers.parseInteger(bulletModel);
			if (maybeNumber.isPresent()) {
				this.bulletModelId = maybeNumber.getAsInt();
				this.bulletModel = null;
			} else {
				if (!bulletModel.contains(":")) {
					this.bulletModel = NamespacedKey.fromString("minecraft:" + bulletModel);
				} else {
					this.bulletModel = NamespacedKey.fromString(bulletModel);
				}
			}
		}
		this.bulletColor = config.getString(new String[] { "bulletcolor" }, null);

		// Apply our modifiers
		this.bulletEnchanted = config.getBoolean(new String[] { "bulletEnchanted", "enchanted" }, false);
		this.bulletCullingDistance = config.getInteger(new String[] { "bulletCullingDistance", "bulletViewDistance", "bulletViewRange" }, 50);
		this.bulletCullingHeight = config.getFloat(new String[] { "bulletCullingHeight", "cullHeight" }, 0);
		this.bulletCullingWidth = config.getFloat(new String[] { "bulletCullingWidth", "cullWidth" }, 0);
		this.bulletBillboarding = config.getString(new String[] { "bulletBillboarding", "bulletBillboard" }, Display.Billboard.FIXED.toString());
		this.bulletBrightnessBlock = config.getInteger(new String[] { "bulletbrightness", "bulletbrightnessblock" }, -1);
		// Sky light falls back to the block value, so setting only bulletBrightness=15 gives both
		// levels 15.
		this.bulletBrightnessSky = config.getInteger(new String[] { "bulletbrightnesssky" }, this.bulletBrightnessBlock);

		// Block light goes into bits 4 and up and sky light into bits 20 and up; for block 15 and
		// sky 15 that is 240 | 15728640 = 15728880. When neither is set both stay -1 and the
		// packed value stays -1.
		if (this.bulletBrightnessBlock > -1 || this.bulletBrightnessSky > -1) {
			this.bulletBrightness = (this.bulletBrightnessBlock << 4) | (this.bulletBrightnessSky << 20);
		} else {
			this.bulletBrightness = -1;
		}

		// Transformation config
		this.rotationPitch = config.getPlaceholderDouble(new String[] { "pitch" }, 0.D);
		this.rotationYaw = config.getPlaceholderDouble(new String[] { "yaw" }, 0.D);
		this.rotationRoll = config.getPlaceholderDouble(new String[] { "roll" }, 0.D);
		this.rotationString = config.getString(new String[] { "rotation", "rot" }, "0,0,0");

		this.translationX = config.getPlaceholderDouble(new String[] { "tx" }, 0.D);
		this.translationY = config.getPlaceholderDouble(new String[] { "ty" }, 0.D);
		this.translationZ = config.getPlaceholderDouble(new String[] { "tz" }, 0.D);
		this.translation = config.getString(new String[] { "translation", "pos", "offset" }, "0,0,0");

		this.pitchSpeed = config.getPlaceholderDouble(new String[] { "pitchSpeed", "ps" }, 0.D);
		this.yawSpeed = config.getPlaceholderDouble(new String[] { "yawSpeed", "ys" }, 0.D);
		this.rollSpeed = config.getPlaceholderDouble(new String[] { "rollSpeed", "rs" }, 0.D);
		this.rotationStringSpeed = config.getString(new String[] { "rotationSpeed", "rotSpeed", "rots" }, "0,0,0");

		// Parsed once here so each spawn and tick only evaluates placeholders instead of splitting
		// strings again.
		this.rotationComponents = precompileRotation(this.rotationString);
		this.translationComponents = precompileRotation(this.translation);
		this.rotationSpeedComponents = precompileRotation(this.rotationStringSpeed);

		this.hideFirstTick = config.getBoolean(new String[] { "hideFirstTick", "hft" }, false);

		this.bulletScale = config.getPlaceholderString(new String[] { "bulletscale", "scale" }, "0.5,0.5,0.5");
		this.bulletColor = config.getString(new String[] { "bulletcolor" }, null);

		this.bulletYOffset = config.getDouble(new String[] { "bulletyoffset", "byoffset", "byo" }, 0.2D);

		// Item lookup is deferred to the skill manager's after-load queue; every path through it
		// ends in build(), either directly or from the ModelEngine callback.
		getPlugin().getSkillManager().queueAfterLoad(() -> {
			try {
				// First choice is a Mythic item of that name; its material, item model, custom
				// model data and skin URL replace the configured values before building.
				Optional<MythicItem> maybeItem = getPlugin().getItemManager().getItem(strBulletMaterial);
				if (maybeItem.isPresent()) {
					MythicItem mythicItem = maybeItem.get();
					this.bulletMaterial = mythicItem.getMaterial();
					this.bulletModel = mythicItem.getItemModel();
					this.bulletModelId = mythicItem.getCustomModelData();
					this.bulletItemModel = mythicItem.getItemModel();
					this.bulletSkinTexture = mythicItem.getSkinURL();
					build();
					return;
				}
				Optional<AbstractModelEngineSupport> support = getPlugin().getCompatibility().getModelEngine();
				// A name with a colon is read as a ModelEngine bone when that support is present;
				// the lookup waits until models are registered, and its build() runs inside that
				// callback, so the outer build() is skipped by the return.
				if (strBulletMaterial.contains(":") && support.isPresent()) {
					support.get().queuePostModelRegistration(() -> {
						try {
							String[] mat = strBulletMaterial.split(":");
							// Splits at the first two colon-separated parts, e.g. "ship:hull" asks
							// model "ship" for bone "hull".
							AbstractModelEngineSupport.ModelConfig modelConfig = support.get().getBoneModel(mat[0], mat[1]);
							int id = modelConfig.getId();
							// An id of -1 is routed into the catch so the bullet falls back to a
							// STONE item instead of using that id.
							if (id == -1) {
								throw new Exception();
							}

							this.bulletModelId = id;
							this.bulletMaterial = modelConfig.getMaterial();
						} catch (Exception e) {
							e.printStackTrace();
							this.bulletMaterial = Material.STONE;
						}

						build();
						if (this.bulletGeneration != null &&
								getPlugin().getCompatibility().getCrucible().isPresent() &&
								this.getProjectileMechanic().getPack() != null) {
							((CrucibleSupport) getPlugin().getCompatibility().getCrucible().get()).addItemToGeneration(this.getProjectileMechanic().getPack(), this.bulletMaterial, this.bulletModelId, config);
						}
					});
					return;
				}
				// Last choice is a plain item created by the bootstrap; bulletMaterial stays null
				// on this path, so build() keeps this stack rather than replacing it. Any
				// exception in these lookups falls back to STONE.
				this.bulletItemStack = getPlugin().getBootstrap().createItem(strBulletMaterial);
			} catch (Exception ex) {
				// Must not have existed
				ex.printStackTrace();
				MythicLogger.errorMechanicConfig(projectile, config, "Specified bullet material does not exist");
				this.bulletMaterial = Material.STONE;
			}

			// Generation for Crucible only happens when a generation name was given, Crucible is
			// present and the mechanic has a pack.
			build();
			if (this.bulletGeneration != null &&
					getPlugin().getCompatibility().getCrucible().isPresent() &&
					this.getProjectileMechanic().getPack() != null) {
				((CrucibleSupport) getPlugin().getCompatibility().getCrucible().get()).addItemToGeneration(this.getProjectileMechanic().getPack(), this.bulletMaterial, this.bulletModelId, config);
			}
		});
	}

	/**
	 * Applies the resolved item properties to bulletItemStack, then creates the shared display
	 * builder from it and the culling, billboard and brightness settings.
	 */
	private void build() {
		if (bulletMaterial != null)
			bulletItemStack = BukkitAdapter.adapt(bulletMaterial);
		if (bulletModel != null)
			bulletItemStack.itemModel(bulletModel);
		// The default id 0 passes this check, so model data 0 is written unless a negative id was
		// resolved.
		if (bulletModelId > -1)
			bulletItemStack.modelData(bulletModelId);
		// Applied after bulletModel, so a Mythic item's model is the one that ends up on the
		// stack.
		if (bulletItemModel != null)
			bulletItemStack.itemModel(bulletItemModel);
		if (bulletSkinTexture != null)
			bulletItemStack.skullTexture(URI.create(bulletSkinTexture));
		if (bulletColor != null)
			bulletItemStack.color(bulletColor);
		bulletItemStack.enchantmentGlow(bulletEnchanted);
		// With hideFirstTick the builder is made without an item; the adapted item is stored for
		// tick() to set later.
		if (hideFirstTick) {
			bulletItem = BukkitAdapter.adapt(bulletItemStack);
			options = PacketItemDisplay.create()
				.height(bulletCullingHeight)
				.width(bulletCullingWidth)
				.billboard(bulletBillboarding)
				.brightness(bulletBrightness);
		} else {
			options = PacketItemDisplay.create().item(BukkitAdapter.adapt(bulletItemStack))
				.height(bulletCullingHeight)
				.width(bulletCullingWidth)
				.billboard(bulletBillboarding)
				.brightness(bulletBrightness);
		}

		AbstractVector bulletScaleStatic = null;
		// A static scale is parsed once here; an unparsable value such as "a,b" logs an error and
		// uses 0.5,0.5,0.5. A scale with placeholders leaves the builder unscaled and is evaluated
		// per spawn.
		if (bulletScale.isStatic()) {
			try {
				bulletScaleStatic = new AbstractVector(bulletScale.get());
			} catch (Throwable ex) {
				bulletScaleStatic = new AbstractVector(0.5, 0.5, 0.5);
				MythicLogger.errorMechanic(getProjectileMechanic(), "Invalid bullet scale set: " + bulletScale.get());
			}
		}
		if (bulletScaleStatic != null)
			options.scale(bulletScaleStatic);
	}

	/**
	 * Each projectile fired gets its own tracker; the target is handed on for the audience lookup
	 * at spawn.
	 */
	@Override
	public BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {
		return new DisplayPacketBulletTracker(projectile, target);
	}

	/**
	 * Returns true unconditionally; every tracker made here uses packet entities (PacketArmorStand
	 * and PacketItemDisplay).
	 */
	@Override
	public boolean isVirtual() {
		return true;
	}

	/**
	 * Holds one projectile's mount and display; spawn() must run before tick() does anything,
	 * since tick() returns early while either entity is null.
	 */
	public class DisplayPacketBulletTracker extends BulletTracker implements IItemBulletTracker {
		protected PacketArmorStand mount;
		protected PacketItemDisplay bullet;
		/**
		 * Current rotation transformation; set from the configured rotation at spawn and then
		 * grown by the rotation speed each tick.
		 */
		AbstractVector lastRotation = new AbstractVector(0, 0, 0);

		public DisplayPacketBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
			super(projectile, target);
		}

		/**
		 * Creates the mount and display at the start location, applies rotation, translation and
		 * scale, and shows both to the audience.
		 */
		@Override
		public void spawn(AbstractLocation start) {
			BukkitAdapter.adapt(bulletItemStack);

			AbstractLocation l = start.clone();
			// we do this for the armor stand
			AbstractLocation al = l.clone();
			// The mount is given zero yaw and pitch while the display keeps the start location's
			// facing.
			al.setYaw(0);
			al.setPitch(0);
			mount = new PacketArmorStand(al);

			// Uses the shared builder from build(), so static scale, item, culling size and
			// brightness come from there.
			bullet = options.build(l);
			getProjectile().getPreviousLocation();
			AbstractVector currentVelocity = getProjectile().getCurrentVelocity();
			// A zero velocity would make normalize() fail, so travel direction falls back to +Z,
			// (0,0,1).
			AbstractVector dir = currentVelocity.lengthSquared() > 0 ? currentVelocity.clone().normalize() : new AbstractVector(0, 0, 1);

			// Adjust spawn location for bullet: offset forward, up, and rotate to face direction of travel
			// Offset forward
			double forwardOffset = (getProjectileMechanic() instanceof OrbitalMechanic) ? 0.0 : bulletForwardOffset;
			AbstractLocation loc = start.clone().add(dir.clone().multiply(forwardOffset)).add(0, bulletYOffset, 0);

			// Set yaw/pitch to match direction
			double yaw = Math.atan2(dir.getX(), dir.getZ());
			double len = Math.sqrt(dir.getX() * dir.getX() + dir.getZ() * dir.getZ());
			float pitch = (float) Math.atan2(dir.getY(), len);
			float newYaw = (float) Math.toDegrees(-yaw) + 180f;
			float newPitch = (float) Math.toDegrees(-pitch);
			loc.setYaw(newYaw);
			loc.setPitch(newPitch);

			// Initial rotation transformation, e.g. rotation=10,20,30 with yaw=45 yields
			// (10,45,30), because a nonzero single-axis value replaces its part of the triple.
			lastRotation = DisplayPacketBullet.this.parseRotation(rotationComponents, DisplayPacketBullet.this.rotationPitch, DisplayPacketBullet.this.rotationYaw, DisplayPacketBullet.this.rotationRoll, getProjectile().getData());
			bullet.setRotationTransformation((float) lastRotation.getX(), (float) lastRotation.getY(), (float) lastRotation.getZ());

			// Translation uses the same merge, with tx, ty and tz overriding the parts of the
			// translation string.
			AbstractVector p = DisplayPacketBullet.this.parseRotation(translationComponents, DisplayPacketBullet.this.translationX, DisplayPacketBullet.this.translationY, DisplayPacketBullet.this.translationZ, getProjectile().getData());
			bullet.setTranslationTransformation((float) p.getX(), (float) p.getY(), (float) p.getZ());

			Collection<AbstractPlayer> seen = audience.get(getProjectile().getData(), getTarget());

			// Placeholder scales are resolved against this projectile's skill data, so each
			// projectile can get its own size.
			if (!bulletScale.isStatic()) {
				AbstractVector scaleVector = new AbstractVector(bulletScale.get(getProjectile().getData()));
				bullet.setScale(scaleVector);
			}

			// Both renderers get the same culling distance, 50 unless configured.
			mount.getRenderer().setCullingDistance(bulletCullingDistance);
			bullet.getRenderer().setCullingDistance(bulletCullingDistance);

			// The display is spawned together with its mount for the players chosen by the
			// audience setting.
			bullet.getRenderer().spawnWithMount(seen, (PacketEntityRenderer) mount.getRenderer());

			// The display is added to the mount's passengers one tick later from an async task.
			Schedulers.async().runLater(() -> {
				mount.getRenderer().addPassenger((PacketEntityRenderer) bullet.getRenderer());
			}, 1L);
		}

		/**
		 * Runs every projectile tick: reveals a hidden item, refreshes viewers, faces the display
		 * along the velocity, applies spin and moves both entities.
		 */
		@Override
		public void tick(AbstractLocation origin) {
			if (mount == null || bullet == null)
				return;

			// Reveal the item after the first tick if it was hidden
			if (hideFirstTick && getProjectile().getTimesRan() == 1) {
				// Reveal happens when getTimesRan() equals 1, so the item is absent only until
				// that count is reached.
				bullet.setItem(bulletItem);
			}

			// Viewer lists are refreshed on ticks 0, 5, 10 and so on rather than every tick.
			if (getProjectile().getTimesRan() % 5 == 0) {
				mount.getRenderer().updateRenderedPlayers();
				bullet.getRenderer().updateRenderedPlayers();
			}

			// Update bullet rotation to match direction of travel
			AbstractVector currentVelocity = this.getProjectile().getCurrentVelocity();
			// Same direction and facing math as in spawn(), now from the current origin.
			AbstractVector dir = currentVelocity.lengthSquared() > 0 ? currentVelocity.clone().normalize() : new AbstractVector(0, 0, 1);

			// Offset forward
			double forwardOffset = (getProjectileMechanic() instanceof OrbitalMechanic) ? 0.0 : bulletForwardOffset;
			AbstractLocation loc = origin.clone().add(dir.clone().multiply(forwardOffset)).add(0, bulletYOffset, 0);

			// Set yaw/pitch to match direction
			double yaw = Math.atan2(dir.getX(), dir.getZ());
			double len = Math.sqrt(dir.getX() * dir.getX() + dir.getZ() * dir.getZ());
			float pitch = (float) Math.atan2(dir.getY(), len);
			float newYaw = (float) Math.toDegrees(-yaw) + 180f;
			float newPitch = (float) Math.toDegrees(-pitch);
			loc.setYaw(newYaw);
			loc.setPitch(newPitch);

			// Speed is re-evaluated every tick so placeholders in it can change mid-flight.
			DisplayPacketBullet.this.rotationSpeed = DisplayPacketBullet.this.parseRotation(rotationSpeedComponents, DisplayPacketBullet.this.pitchSpeed, DisplayPacketBullet.this.yawSpeed, DisplayPacketBullet.this.rollSpeed, getProjectile().getData());

			bullet.setRotation(newYaw, newPitch);
			// A zero speed leaves the rotation transformation untouched; otherwise it accumulates,
			// e.g. yawSpeed=5 adds 15 to the y rotation over three ticks.
			if (DisplayPacketBullet.this.rotationSpeed.length() > 0) {
				lastRotation.add(DisplayPacketBullet.this.rotationSpeed);
				bullet.setRotationTransformation((float) lastRotation.getX(), (float) lastRotation.getY(), (float) lastRotation.getZ());
			}
			// The display takes the offset location with the new facing and is updated before the
			// mount is teleported to the same location.
			bullet.setPosition(loc);
			bullet.update();
			mount.teleport(loc);
		}

		/**
		 * Removes both packet entities; the mount and display are only set by spawn(), so this
		 * expects spawn() to have run.
		 */
		@Override
		public void despawn() {
			mount.destroy();
			bullet.destroy();
		}

		/**
		 * Swaps the shown item for a copy of the bullet item with the given custom model data; the
		 * shared bulletItemStack itself is not changed.
		 */
		@Override
		public void setBulletItemModel(int model) {
			ItemStack item = BukkitAdapter.adapt(bulletItemStack).clone();
			ItemMeta meta = item.getItemMeta();
			meta.setCustomModelData(model);
			item.setItemMeta(meta);
			bullet.setItem(item);
		}

	}

	/**
	 * Splits an x,y,z string into three placeholders; a string without exactly three parts, such
	 * as "0,0", logs an error with the config line and returns null.
	 */
	private PlaceholderDouble[] precompileRotation(String rotationString) {
		String[] split = rotationString.split(",");
		if (split.length != 3) {
			MythicLogger.error("Invalid format for " + rotationString + " in " + getConfig().getLine());
			return null;
		}
		return new PlaceholderDouble[] { PlaceholderDouble.of(split[0]), PlaceholderDouble.of(split[1]), PlaceholderDouble.of(split[2]) };
	}

	/**
	 * Merges a pre-parsed triple with three single-axis placeholders, all evaluated against the
	 * skill data, and returns the result as a vector of x, y and z.
	 */
	AbstractVector parseRotation(PlaceholderDouble[] components, PlaceholderDouble pPitch, PlaceholderDouble pYaw, PlaceholderDouble pRoll, SkillMetadata data) {
		double x = 0;
		double y = 0;
		double z = 0;
		// With a null triple, or one whose values fail to parse as numbers, the base stays 0,0,0
		// and only the single-axis values can set it.
		if (components != null) {
			try {
				x = components[0].get(data);
				y = components[1].get(data);
				z = components[2].get(data);
			} catch (NumberFormatException e) {
				MythicLogger.error("Invalid rotation value in " + getConfig().getLine());
			}
		}

		// A single-axis value wins only when nonzero, so pitch=0 cannot clear a nonzero x from the
		// triple.
		double pitch = pPitch.get(data);
		if (pitch != 0) {
			x = pitch;
		}

		double yaw = pYaw.get(data);
		if (yaw != 0) {
			y = yaw;
		}

		double roll = pRoll.get(data);
		if (roll != 0) {
			z = roll;
		}

		return new AbstractVector(x, y, z);
	}
}
