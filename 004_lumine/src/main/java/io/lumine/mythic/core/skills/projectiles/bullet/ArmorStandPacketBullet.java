/*
 * Shows a projectile as a client-side packet armor stand with an item on its head, and poses that
 * head to follow the flight direction. The constructor reads the item and rotation options, then
 * defers building the head item and the stand builder until skills have loaded. A material
 * containing a colon is resolved through a ModelEngine bone lookup once models register; any other
 * value is read as a Bukkit material name, and a failure falls back to STONE. create hands each
 * projectile an ArmorStandBulletTracker, which builds the stand in spawn, moves and poses it in
 * tick, and destroys it in despawn.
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
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

public class ArmorStandPacketBullet extends ProjectileBullet {
	@MythicField(name = "audience", description = "The audience of the message")
	protected SkillAudience audience;

	//Item stuff
	@MythicField(name = "bulletMaterial", aliases = {"material", "mat"}, description = "The material to use for TRACKING, BLOCK, ITEM, or MYTHICITEM bullet types", defValue = "STONE")
	protected Material bulletMaterial = null;
	@MythicField(name = "bulletModel", aliases = "model", description = "The custom model data of the bullet type", defValue = "0")
	protected int bulletModelId = 0;
	@MythicField(name = "bulletColor", description = "The color of the bullet type if applicable i.e. potion color, leather " +
			"armor.")
	protected String bulletColor = null;

	@MythicField(name = "bulletSmall", description = "Whether the bullet should use the small version or not")
	protected boolean bulletSmall = false;
	@MythicField(name = "bulletEnchanted", aliases = "enchanted", description = "Whether the item should be enchanted or not", defValue = "false")
	protected boolean bulletEnchanted;

	@MythicField(name = "pitch", description = "The pitch rotation", defValue = "0")
	final PlaceholderDouble rotationPitch;
	@MythicField(name = "yaw", description = "The yaw rotation", defValue = "0")
	final PlaceholderDouble rotationYaw;
	@MythicField(name = "roll", description = "The roll rotation", defValue = "0")
	final PlaceholderDouble rotationRoll;
	@MythicField(name = "rotation", aliases = "rot", description = "The rotation of the projectile, in the x,y,z format", defValue = "0,0,0")
	final String rotationString;

	@MythicField(name = "pitchSpeed",  description = "The pitch rotation speed", defValue = "0")
	final PlaceholderDouble pitchSpeed;
	@MythicField(name = "yaw", description = "The yaw rotation speed", defValue = "0")
	final PlaceholderDouble yawSpeed;
	@MythicField(name = "roll", description = "The roll rotation speed", defValue = "0")
	final PlaceholderDouble rollSpeed;
	@MythicField(name = "rotation", aliases = "rot", description = "The rotation speed of the projectile, in the x,y,z format", defValue = "0,0,0")
	final String rotationStringSpeed;
	/**
	 * Parsed again on every tick from rotationStringSpeed and the speed placeholders. It lives on
	 * the outer instance, so every tracker of this bullet writes the same field.
	 */
	AbstractVector rotationSpeed;
	/**
	 * Filled in on the tracker's first tick and read on that tick and on each pitch change after it.
	 */
	AbstractVector rotation;

	/**
	 * Both this field and bulletItemStack stay null until buildBulletItem runs. spawn and
	 * setBulletItemModel read them.
	 */
	private PacketArmorStand.PacketArmorStandBuilder armorStandOptions;
	private BukkitItemStack bulletItemStack;


	public ArmorStandPacketBullet(ProjectileBulletType type, SkillMechanic projectile,
								  MythicLineConfig config) {
		super(type, projectile, config);

		audience = config.getAudience("audience","world");

		// The raw string is kept for the deferred task below. A value with a colon is split into
		// two parts for the ModelEngine lookup.
		String strBulletMaterial = config.getString(new String[]{"bulletmaterial", "material", "mat"}, "STONE");
		bulletModelId = config.getInteger(new String[]{"bulletmodel", "model"}, 0);
		bulletColor = config.getString(new String[]{"bulletcolor"}, null);

		bulletEnchanted = config.getBoolean(new String[]{"bulletEnchanted", "enchanted"}, false);
		bulletSmall = config.getBoolean(new String[]{"bulletsmall"}, false);

		rotationPitch = config.getPlaceholderDouble(new String[]{"pitch"},0);
		rotationYaw = config.getPlaceholderDouble(new String[]{"yaw"},0);
		rotationRoll = config.getPlaceholderDouble(new String[]{"roll"},0);
		rotationString = config.getString(new String[]{"rotation","rot"},"0,0,0");

		pitchSpeed = config.getPlaceholderDouble(new String[]{"pitchSpeed","ps"},0);
		yawSpeed = config.getPlaceholderDouble(new String[]{"yawSpeed","ys"},0);
		rollSpeed = config.getPlaceholderDouble(new String[]{"rollSpeed","rs"},0);
		rotationStringSpeed = config.getString(new String[]{"rotationSpeed","rotSpeed","rots"},"0,0,0");

		// Material resolution and the item build run only after skills load, not inside the
		// constructor.
		this.getPlugin().getSkillManager().queueAfterLoad(() -> {
			try {
				Optional<AbstractModelEngineSupport> support = getPlugin().getCompatibility().getModelEngine();
				if (strBulletMaterial.contains(":") && support.isPresent()) {
					support.get().queuePostModelRegistration(() -> {
						try {
							// For example, "model:bone" gives mat[0] = "model" and mat[1] =
							// "bone".
							String[] mat = strBulletMaterial.split(":");
							AbstractModelEngineSupport.ModelConfig modelConfig = support.get().getBoneModel(mat[0], mat[1]);
							int id = modelConfig.getId();
							// An id of -1 means the bone was not found. The exception is caught
							// just below, which falls back to STONE.
							if (id == -1) {
								throw new Exception();
							}

							this.bulletModelId = id;
							this.bulletMaterial = modelConfig.getMaterial();
							buildBulletItem();
						} catch (Exception e) {
							e.printStackTrace();
							MythicLogger.errorMechanicConfig(projectile, config, "Specified bullet material does not exist");
							this.bulletMaterial = Material.STONE;
							buildBulletItem();
						}
					});
				} else {
					// For example, "diamond_block" becomes DIAMOND_BLOCK. An unknown name makes
					// valueOf throw, and the catch below sets STONE.
					this.bulletMaterial = Material.valueOf(strBulletMaterial.toUpperCase());
					this.bulletModelId = config.getInteger(new String[]{"bulletmodel", "model"}, 0);
				}

				this.bulletColor = config.getString(new String[] {"bulletcolor"}, null);

			} catch (Exception ex) {
				ex.printStackTrace();
				MythicLogger.errorMechanicConfig(projectile, config, "Specified bullet material does not exist");
				this.bulletMaterial = Material.STONE;
			}

			// When the model engine task is only queued, bulletMaterial is still null here and the
			// item is built by that task instead.
			if (this.bulletMaterial != null) buildBulletItem();
		});
	}

	/**
	 * Builds the head item from the material, the model data and the glow flag, adds the color
	 * when one is set, and then builds the armor stand builder around that item. It is called
	 * either by the after-load task or by the ModelEngine task.
	 */
	private void buildBulletItem() {
		this.bulletItemStack = BukkitAdapter.adapt(
				this.bulletMaterial)
				.modelData(this.bulletModelId)
				.enchantmentGlow(bulletEnchanted)
		;

		if (this.bulletColor != null) this.bulletItemStack.color(this.bulletColor);

		this.armorStandOptions = PacketArmorStand.create()
				.headItem(this.bulletItemStack.getItemStack())
				.small(this.bulletSmall)
		;
	}

	@Override
	public BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {
		return new ArmorStandBulletTracker(projectile, target);
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	public class ArmorStandBulletTracker extends BulletTracker implements IItemBulletTracker {
		protected PacketArmorStand bullet;
		protected double lastPitch = 0;
		AbstractVector lastRotation = new AbstractVector(0,0,0);

		public ArmorStandBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
			super(projectile, target);
		}

		@Override
		public void spawn(AbstractLocation start) {
			var item = bulletItemStack.getItemStack();
			// The stand is built 1.4375 blocks below the start point. tick applies the same offset
			// when it moves the stand.
			var bulletLocation = start.clone().subtract(0,1.4375, 0);
			this.bullet = armorStandOptions.build(bulletLocation);

			AbstractLocation currentLocation = getProjectile().getPreviousLocation();
			AbstractVector currentVelocity = getProjectile().getCurrentVelocity();

			Location to = BukkitAdapter.adapt(currentLocation).clone();
			// The direction is scaled by the velocity magnitude divided by 7.6. The yaw and pitch
			// below depend only on direction, not on length.
			Vector delta = BukkitAdapter.adapt(currentVelocity).normalize().multiply(getProjectile().getVelocityMagnitude() / 7.6);
			// Worked example: delta (0,1,1) gives yaw 0, len 1 and pitch π/4. Delta (1,0,0) gives
			// yaw π/2, and because cos is about 0 with z = 0, len is 0 and pitch is atan2(0,0) =
			// 0.
			double yaw = Math.atan2(delta.getX(), delta.getZ());
			double len = delta.getZ() / Math.cos(yaw);
			double pitch = Math.atan2(delta.getY(), len);
			// The head is reposed only when pitch moves by more than 0.01 radians. lastPitch
			// starts at 0, so a flat shot leaves the default pose.
			if (Math.abs(pitch - this.lastPitch) > 0.01f) {
				this.bullet.setHeadPose(new EulerAngle(-pitch, 0,0)); // Face forwards
				this.lastPitch = pitch;
			}

			Location loc = to.clone().add(delta).subtract(0,1.4375, 0);
			
			float newYaw = (float) Math.toDegrees(-yaw);

			loc.setYaw(newYaw);

			// Rendering is sent only to the audience resolved from the skill data and the target.
			this.bullet.getRenderer().spawn(audience.get(getProjectile().getData(),getTarget()));
		}

		@Override
		public void tick(AbstractLocation origin) {
            // Every fifth run, the set of players who see the stand is refreshed.
            if ((getProjectile().getTimesRan() % 5) == 0)
				this.bullet.getRenderer().updateRenderedPlayers();

			// Worked example: with bulletForwardOffset 1.5 and a tick interpolation of 2, the
			// offset is 3. With interpolation 0, or a mechanic that is not a Projectile, it stays
			// 1.5.
			double forwardOffset;
			if (ArmorStandPacketBullet.this.getProjectileMechanic() instanceof Projectile) {
				Projectile projectileMechanic = (Projectile) ArmorStandPacketBullet.this.getProjectileMechanic();
				if (projectileMechanic.getTickInterpolation() == 0) { //No interpolation
					forwardOffset = bulletForwardOffset;
				} else {
					forwardOffset = bulletForwardOffset * projectileMechanic.getTickInterpolation();
				}
			} else {
				forwardOffset = bulletForwardOffset;
			}

			AbstractLocation currentLocation = getProjectile().getCurrentLocation().clone();
			// delta is added to the location twice, once here and once when loc is built below. A
			// velocity of (0,0,1) with offset 1 therefore places the stand at the current location
			// plus (0, 0.2 − 1.4375, 2).
			AbstractVector currentVelocity = getProjectile().getCurrentVelocity().clone().multiply(forwardOffset);

			//Fix rotation
			Location to = BukkitAdapter.adapt(currentLocation).add(0, 0.2, 0);
			Vector delta = BukkitAdapter.adapt(currentVelocity);
			to.add(delta);
			double yaw = Math.atan2(delta.getX(), delta.getZ());
			double len = delta.getZ() / Math.cos(yaw);
			double pitch = Math.atan2(delta.getY(), len);

			// A run count of 1 marks the first tick. This is the only place rotation is filled in.
			if (getProjectile().getTimesRan() == 1) {
				rotation = parseRotation(rotationString,rotationPitch,rotationYaw,rotationRoll,getProjectile().getData());
				// Applies the configured static rotation once, on the first tick, on top of the
				// facing pitch. A pitch change handled next keeps it.
				this.bullet.setHeadPose(new EulerAngle(-pitch + rotation.getX(),rotation.getY(),rotation.getZ())); // Face forwards
			}

			// This overwrites the whole head pose with the pitch plus the static rotation, so any
			// spin is lost.
			if (Math.abs(pitch - this.lastPitch) > 0.01f) {
				this.bullet.setHeadPose(rotation != null ? new EulerAngle(-pitch + rotation.getX(), rotation.getY(), rotation.getZ()) : new EulerAngle(-pitch, 0,0)); // Face forwards
				this.lastPitch = pitch;
			}

			Location loc = to.clone().add(delta).subtract(0,1.4375, 0);

			float newYaw = (float) Math.toDegrees(-yaw);

			loc.setYaw(newYaw);

			// Parsing on every tick lets placeholder speeds change during flight.
			rotationSpeed = parseRotation(rotationStringSpeed,pitchSpeed,yawSpeed,rollSpeed,getProjectile().getData());


			// The spin adds up in lastRotation, in radians. A speed of (0.1,0,0) gives x = 0.3
			// after three ticks. When spin is present, the pose is replaced by the spin alone,
			// which overrides the facing pose set earlier in the same tick.
			if(rotationSpeed.length() > 0){
				lastRotation.add(rotationSpeed);
				EulerAngle euler = new EulerAngle(lastRotation.getX(),lastRotation.getY(),lastRotation.getZ());
				this.bullet.setHeadPose(euler);
			}


			bullet.teleport(BukkitAdapter.adapt(loc));
		}

		@Override
		public void despawn() {
			this.bullet.destroy();
		}

		@Override
		public void setBulletItemModel(int model) {
			// The template item is cloned so that the model change applies only to this stand and
			// not to the shared bulletItemStack.
			var item = bulletItemStack.getItemStack().clone();
			ItemMeta meta = item.getItemMeta();
			meta.setCustomModelData(model);
			item.setItemMeta(meta);
			this.bullet.setItem(item);
		}
	}

	/**
	 * Reads an "x,y,z" string in which each part is a placeholder. Any other number of parts logs
	 * an error and keeps zeros. A nonzero pitch, yaw or roll then overrides its axis, so "0,90,0"
	 * with pitch 45 gives (45,90,0), and a placeholder of 0 can never force an axis to zero.
	 */
	AbstractVector parseRotation(String rotationString, PlaceholderDouble pPitch,PlaceholderDouble pYaw,PlaceholderDouble pRoll,SkillMetadata data){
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
				MythicLogger.error("Invalid format for " + rotationString + " in " + getConfig().getLine());
			}
		} else {
			MythicLogger.error("Invalid format for " + rotationString + " in " + getConfig().getLine());
		}

		double pitch = pPitch.get(data);
		if(pitch != 0){
			x = pitch;
		}

		double yaw = pYaw.get(data);
		if(yaw != 0){
			y = yaw;
		}

		double roll = pRoll.get(data);
		if(roll != 0){
			z = roll;
		}

		return new AbstractVector(x,y,z);
	}
}
