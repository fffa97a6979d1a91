/*
 * Shows a projectile's bullet as a client-side item display entity riding a client-side armor
 * stand, visible only to the players the audience resolves to. The constructor reads the config
 * right away but builds the item and display options later: first on the skill manager's
 * after-load queue, and for "model:bone" materials with ModelEngine support, only after model
 * registration. Each tracker spawns the stand and display as a pair. Every tick it moves both to
 * the projectile's previous location plus a velocity-scaled offset, turns the display along that
 * offset and adds the rotation speed to its transformation. parseRotation turns a config rotation
 * into one vector and serves both the fixed rotation and the per-tick speed.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.volatilecode.virtual.PacketDisplayItemEntity;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.compatibility.AbstractModelEngineSupport;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class DisplayPacketBullet extends ProjectileBullet {

	/**
	 * Resolved once per spawn from the projectile's skill data and target; defaults to "world".
	 */
	@MythicField(
			name = "audience",
			description = "The audience of the message"
	)
	protected SkillAudience audience;
	/**
	 * Stays null until the deferred work in the constructor sets it; falls back to STONE when the
	 * configured name is not a Bukkit material.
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
			aliases = "model",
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
			aliases = "enchanted",
			description = "Whether the item should be enchanted or not",
			defValue = "false"
	)
	protected boolean bulletEnchanted;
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
			aliases = "rot",
			description = "The rotation of the projectile, in the x,y,z format",
			defValue = "0,0,0"
	)
	final String rotationString;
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
			aliases = "rot",
			description = "The rotation speed of the projectile, in the x,y,z format",
			defValue = "0,0,0"
	)
	final String rotationStringSpeed;
	/**
	 * Recomputed on every tick, so placeholder-based speeds are re-evaluated while the bullet
	 * flies.
	 */
	AbstractVector rotationSpeed;
	@MythicField(
			name = "hideFirstTick",
			aliases = "hft",
			description = "Hides the item for the first tick",
			defValue = "0,0,0"
	)
	final boolean hideFirstTick;

	/**
	 * Set only when hideFirstTick is on; tick hands it to the display on the first run, because
	 * the options are then built without an item.
	 */
	ItemStack bulletItem;

	@MythicField(
			name = "bulletScale",
			description = "The bullet's size scale"
	)
	protected AbstractVector bulletScale;
	/**
	 * Built by buildBulletItem and passed to every display entity this bullet type spawns.
	 */
	private PacketDisplayItemEntity.PacketDisplayItemEntityOptions options;
	private ItemFactory bulletItemStack;

	public DisplayPacketBullet(ProjectileBulletType type, Projectile projectile, MythicLineConfig config) {
		super(type, projectile, config);
		this.audience = config.getAudience("audience", "world");
		String strBulletMaterial = config.getString(new String[]{"bulletmaterial", "material", "mat"}, "STONE");
		this.bulletModelId = config.getInteger(new String[]{"bulletmodel", "model"}, 0);
		this.bulletColor = config.getString(new String[]{"bulletcolor"}, null);
		this.bulletEnchanted = config.getBoolean(new String[]{"bulletEnchanted", "enchanted"}, false);

		this.rotationPitch = config.getPlaceholderDouble(new String[]{"pitch"}, 0);
		this.rotationYaw = config.getPlaceholderDouble(new String[]{"yaw"}, 0);
		this.rotationRoll = config.getPlaceholderDouble(new String[]{"roll"}, 0);
		this.rotationString = config.getString(new String[]{"rotation", "rot"}, "0,0,0");

		this.pitchSpeed = config.getPlaceholderDouble(new String[]{"pitchSpeed", "ps"}, 0);
		this.yawSpeed = config.getPlaceholderDouble(new String[]{"yawSpeed", "ys"}, 0);
		this.rollSpeed = config.getPlaceholderDouble(new String[]{"rollSpeed", "rs"}, 0);
		this.rotationStringSpeed = config.getString(new String[]{"rotationSpeed", "rotSpeed", "rots"}, "0,0,0");
		this.hideFirstTick = config.getBoolean(new String[]{"hideFirstTick", "hft"}, false);
		// "1,2,3" gives a scale of (1,2,3); "1,2" fails on the third index and falls to the catch.
		String strBulletScale = config.getString(new String[]{"bulletscale", "scale"}, "0.5,0.5,0.5");
		try {
			String[] splitStr = strBulletScale.split(",");
			double x = Double.parseDouble(splitStr[0]);
			double y = Double.parseDouble(splitStr[1]);
			double z = Double.parseDouble(splitStr[2]);
			this.bulletScale = new AbstractVector(x, y, z);
		} catch (Throwable ex) {
			this.bulletScale = new AbstractVector(0.5, 0.5, 0.5);
			MythicLogger.errorMechanic(projectile, "Invalid bullet scale set: " + strBulletScale);
		}

		// Material resolution waits for the skill manager's after-load queue, so bulletItemStack
		// and options are null until this runs, and spawn depends on them.
		this.getPlugin().getSkillManager().queueAfterLoad(() -> {
			try {
				Optional<AbstractModelEngineSupport> support = this.getPlugin().getCompatibility().getModelEngine();
				// A colon counts as a ModelEngine model:bone reference only when ModelEngine
				// support is present; otherwise the whole string goes to Material.valueOf.
				if (strBulletMaterial.contains(":") && support.isPresent()) {
					// Bone lookup is deferred again until the models are registered. The item
					// is built once that lookup has run.
					support.get().queuePostModelRegistration(() -> {
						try {
							// For "orb:core" this looks up model "orb", bone "core"; any text
							// after a second colon is ignored.
							String[] mat = strBulletMaterial.split(":");
							AbstractModelEngineSupport.ModelConfig modelConfig = support.get().getBoneModel(mat[0], mat[1]);
							int id = modelConfig.getId();
							// An id of -1 counts as a failed lookup, which leaves the material and
							// model id unchanged.
							if (id == -1) {
								throw new Exception();
							}

							this.bulletModelId = id;
							this.bulletMaterial = modelConfig.getMaterial();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even after a failed lookup, building the item from whatever
						// material and model id are set at that point.
						this.buildBulletItem();
					});
					// Returning here skips the build below, so for model references the item is
					// built only inside the post-registration callback.
					return;
				} else {
					// The name is upper-cased, so "diamond" resolves to DIAMOND; an unknown name
					// throws and lands in the catch below.
					this.bulletMaterial = Material.valueOf(strBulletMaterial.toUpperCase());
					this.bulletModelId = config.getInteger(new String[]{"bulletmodel", "model"}, 0);
				}

				this.bulletColor = config.getString(new String[]{"bulletcolor"}, null);
			} catch (Exception ex1) {
				ex1.printStackTrace();
				MythicLogger.errorMechanicConfig(projectile, config, "Specified bullet material does not exist");
				// The item is still built below, from STONE.
				this.bulletMaterial = Material.STONE;
			}

			this.buildBulletItem();
		});
	}

	/**
	 * Reads the resolved material, model id, color and enchant flag, so it must run after they are
	 * settled.
	 */
	private void buildBulletItem() {
		this.bulletItemStack = BukkitItemStack.of(this.bulletMaterial).model(this.bulletModelId);
		if (this.bulletColor != null) {
			this.bulletItemStack.color(this.bulletColor);
		}

		if (this.bulletEnchanted) {
			this.bulletItemStack.enchant(Enchantment.VANISHING_CURSE);
		}
		// When hidden for the first tick, the item is applied later in tick()
		if (hideFirstTick) {
			bulletItem = bulletItemStack.build();
			this.options = PacketDisplayItemEntity.PacketDisplayItemEntityOptions.builder().scale(this.bulletScale).build();
		} else {
			this.options = PacketDisplayItemEntity.PacketDisplayItemEntityOptions.builder().item(bulletItemStack.build()).scale(this.bulletScale).build();
		}
	}

	@Override
	public BulletTracker create(Projectile.ProjectileTracker projectile, AbstractEntity target) {
		return new ArmorStandBulletTracker(projectile, target);
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	/**
	 * Pairs an invisible packet armor stand with a display item entity riding it; both are moved
	 * together each tick.
	 */
	public class ArmorStandBulletTracker extends BulletTracker {

		protected PacketEntity mount;
		protected PacketDisplayItemEntity bullet;
		/**
		 * Holds the display's current rotation transformation; spawn sets it and tick adds the
		 * rotation speed to it.
		 */
		AbstractVector lastRotation = new AbstractVector(0, 0, 0);

		public ArmorStandBulletTracker(Projectile.ProjectileTracker projectile, AbstractEntity target) {
			super(projectile, target);
		}

		@Override
		public void spawn(AbstractLocation start) {
			// Depends on the deferred build in the outer constructor having set bulletItemStack.
			ItemStack i = bulletItemStack.build();
			AbstractLocation l = start.clone();
			AbstractLocation al = l.clone();
			// Only the stand's facing is reset to zero; the display keeps the start location's yaw
			// and pitch.
			al.setYaw(0);
			al.setPitch(0);
			this.mount = DisplayPacketBullet.this.getPlugin().getVolatileCodeHandler().getWorldHandler().createVirtualArmorStand(al);
			this.bullet = DisplayPacketBullet.this.getPlugin().getVolatileCodeHandler().getWorldHandler().createVirtualDisplayItemEntity(l, options);

			AbstractLocation currentLocation = getProjectile().getPreviousLocation();
			AbstractVector currentVelocity = getProjectile().getCurrentVelocity();

			Location to = BukkitAdapter.adapt(currentLocation).clone();
			// The direction keeps its heading but gets length velocityMagnitude / 7.6; a magnitude
			// of 7.6 gives a unit offset.
			Vector delta = BukkitAdapter.adapt(currentVelocity).normalize().multiply(getProjectile().getVelocityMagnitude() / 7.6);
			// atan2(x, z) gives the heading from +Z; for delta (0,0,1) yaw is 0 and newYaw becomes
			// 180.
			double yaw = Math.atan2(delta.getX(), delta.getZ());
			// Since z = horizontal length × cos(yaw), this recovers the horizontal length used for
			// the pitch angle.
			double len = delta.getZ() / Math.cos(yaw);
			float pitch = (float) Math.atan2(delta.getY(), len);

			Location loc = to.clone().add(delta);
			// Negating and adding 180 maps the math angles to location yaw/pitch; delta (0,1,1)
			// gives pitch 45° and newPitch -45.
			float newYaw = (float) Math.toDegrees(-yaw) + 180;
			float newPitch = (float) Math.toDegrees(-pitch);
			loc.setYaw(newYaw);
			loc.setPitch(newPitch);

			// The fixed rotation is evaluated once per spawn and becomes the starting value of
			// lastRotation.
			AbstractVector r = DisplayPacketBullet.this.parseRotation(DisplayPacketBullet.this.rotationString, DisplayPacketBullet.this.rotationPitch, DisplayPacketBullet.this.rotationYaw, DisplayPacketBullet.this.rotationRoll, getProjectile().getData());
			bullet.setRotationTransformation((float) r.getX(), (float) r.getY(), (float) r.getZ());
			lastRotation = r;

			// The viewer set is computed once here; tick later refreshes rendered players itself.
			Collection<AbstractPlayer> seen = DisplayPacketBullet.this.audience.get(getProjectile().getData(), getTarget());
			mount.spawn(seen);
			bullet.spawn(seen);
			mount.addPassenger(bullet);
			// The passenger link is sent again one tick later on an async task, after both spawn
			// packets have gone out.
			Schedulers.async().runLater(() -> {
				mount.addPassenger(bullet);
			}, 1L);
		}

		@Override
		public void tick(AbstractLocation origin) {
			// On the first run, the item held back in bulletItem is applied to the display.
			if (hideFirstTick && getProjectile().getTimesRan() == 1) {
				bullet.setItem(bulletItem);
			}

			// Refreshes the viewer list on runs 0, 5, 10 and so on, not every tick.
			if (getProjectile().getTimesRan() % 5 == 0) {
				mount.updateRenderedPlayers();
				bullet.updateRenderedPlayers();
			}
			AbstractLocation currentLocation = getProjectile().getPreviousLocation();
			AbstractVector currentVelocity = getProjectile().getCurrentVelocity();

			Location to = BukkitAdapter.adapt(currentLocation).clone();
			// Same heading and pitch math as in spawn, recomputed from the current velocity.
			Vector delta = BukkitAdapter.adapt(currentVelocity).normalize().multiply(getProjectile().getVelocityMagnitude() / 7.6);
			double yaw = Math.atan2(delta.getX(), delta.getZ());
			double len = delta.getZ() / Math.cos(yaw);
			float pitch = (float) Math.atan2(delta.getY(), len);
			Location loc = to.clone().add(delta);

			float newYaw = (float) Math.toDegrees(-yaw) + 180;
			float newPitch = (float) Math.toDegrees(-pitch);
			loc.setYaw(newYaw);
			loc.setPitch(newPitch);
			rotationSpeed = parseRotation(rotationStringSpeed, pitchSpeed, yawSpeed, rollSpeed, getProjectile().getData());

			bullet.setRotation(newYaw, newPitch);

			// A zero speed vector skips the transformation update, leaving the spawn rotation in
			// place.
			if (rotationSpeed.length() > 0) {
				// The per-tick speed adds up in lastRotation: a yaw speed of 5 turns the display 5
				// more degrees each tick.
				lastRotation.add(rotationSpeed);

				bullet.setRotationTransformation((float) lastRotation.getX(), (float) lastRotation.getY(), (float) lastRotation.getZ());
			}
			// Display and stand are sent the same location so the passenger stays on its mount.
			bullet.update(BukkitAdapter.adapt(loc));
			mount.update(BukkitAdapter.adapt(loc));
		}

		@Override
		public void despawn() {
			this.mount.destroy();
			this.bullet.destroy();
		}
	}

	/**
	 * Parses an "x,y,z" string and lets the separate pitch, yaw and roll values override single
	 * axes, but only when they are non-zero; "10,20,30" with yaw 45 gives (10,45,30). A non-zero
	 * value can therefore override the string, but an explicit 0 cannot.
	 */
	AbstractVector parseRotation(String rotationString, PlaceholderDouble pPitch, PlaceholderDouble pYaw, PlaceholderDouble pRoll, SkillMetadata data) {
		String[] split = rotationString.split(",");
		double x = 0;
		double y = 0;
		double z = 0;
		if (split.length == 3) {
			try {
				x = PlaceholderDouble.of(split[0]).get(data);
				y = PlaceholderDouble.of(split[1]).get(data);
				z = PlaceholderDouble.of(split[2]).get(data);
			} catch (NumberFormatException e) {
				MythicLogger.error("Invalid format for " + rotationString + " in " + this.getConfig().getLine());
			}
		} else {
			MythicLogger.error("Invalid format for " + rotationString + " in " + this.getConfig().getLine());
		}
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
