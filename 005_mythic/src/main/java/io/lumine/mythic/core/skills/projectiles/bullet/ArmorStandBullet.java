/*
 * Spawns a real armor stand whose helmet shows the bullet item, and moves it along with a
 * projectile each tick. The outer class reads the bullet material, model data, colour and enchant
 * flag from the line config. It resolves the material in a task queued until after skills load,
 * either by a ModelEngine bone lookup for "model:bone" names or as a plain Material. One tracker
 * is made per fired projectile: spawn places and equips the stand, tick moves and tilts it from
 * the projectile's velocity, and despawn removes it. Damage dealt to the stand ends the
 * projectile.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.compatibility.AbstractModelEngineSupport;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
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
	/**
	 * Read in spawn: when false, the stand is made invulnerable.
	 */
	@MythicField(
		name = "bulletKillable",
		description = "Whether the bullet can be killed to cancel the projectile"
	)
	protected boolean bulletKillable = false;

	private ItemFactory bulletItemStack;

	public ArmorStandBullet(ProjectileBulletType type, Projectile projectile, MythicLineConfig config) {
		super(type, projectile, config);
		// The raw name is captured by the deferred task below, which resolves it; a name
		// containing a colon is treated as a model and bone pair.
		String materialName = config.getString(new String[] { "bulletmaterial", "material", "mat" }, "STONE");
		this.bulletModelId = config.getInteger(new String[] { "bulletmodel", "model" }, 0);
		this.bulletColor = config.getString(new String[] { "bulletcolor" }, null);
		this.bulletEnchanted = config.getBoolean(new String[] { "bulletEnchanted", "enchanted" }, false);
		
		getPlugin().getSkillManager().queueAfterLoad(() -> {
			try {
				Optional<AbstractModelEngineSupport> support = getPlugin().getCompatibility().getModelEngine();
				// When ModelEngine is present, mat[0] is the model and mat[1] the bone, and the
				// lookup waits for model registration. An id of -1 becomes an exception, so
				// neither the model id nor the material is set. Without ModelEngine, a colon name
				// goes to valueOf, fails and becomes STONE.
				if (materialName.contains(":") && support.isPresent()) {
					support.get().queuePostModelRegistration(() -> {
						try {
							String[] mat = materialName.split(":");
							AbstractModelEngineSupport.ModelConfig modelConfig = support.get().getBoneModel(mat[0], mat[1]);
							int id  = modelConfig.getId();
							if(id == -1) throw new Exception();
							this.bulletModelId = id;
							this.bulletMaterial = modelConfig.getMaterial();
						} catch (Exception e) {
							e.printStackTrace();
						}
					});
				} else {
					this.bulletMaterial = Material.valueOf(materialName.toUpperCase());
					this.bulletModelId = config.getInteger(new String[] { "bulletmodel", "model" }, 0);
				}
				this.bulletColor = config.getString(new String[] { "bulletcolor" }, null);
			} catch (Exception ex) {
				ex.printStackTrace();
				MythicLogger.errorMechanicConfig(projectile, config, "Specified bullet material does not exist");
				this.bulletMaterial = Material.STONE;
			}
			// Skipped while the material is still null, which holds in the ModelEngine branch
			// until its queued task has run.
			if (bulletMaterial != null) {
				this.bulletItemStack = BukkitItemStack.of(bulletMaterial).model(bulletModelId);
				if(bulletColor != null) bulletItemStack.color(bulletColor);
				if (this.bulletEnchanted) this.bulletItemStack.enchant(Enchantment.VANISHING_CURSE);
			}
		});
	}

	@Override
	public BulletTracker create(Projectile.ProjectileTracker projectile, AbstractEntity target) {
		return new ArmorStandBulletTracker(projectile, target);
	}
	
	@Override
	public boolean isVirtual() {
		return false;
	}

	public class ArmorStandBulletTracker extends ProjectileBullet.BulletTracker {
		protected AbstractEntity bullet;

		public ArmorStandBulletTracker(Projectile.ProjectileTracker projectile, AbstractEntity target) {
			super(projectile, target);

			// bindWith ties the listener to the projectile so it is released with it; any
			// entity-on-entity damage to this stand terminates the whole projectile.
			Events.subscribe(EntityDamageByEntityEvent.class).filter(event -> event.getEntity() != null).filter(event -> event.getEntity().getUniqueId().equals(bullet.getUniqueId())).handler(event -> projectile.terminate()).bindWith(projectile);
		}

		@Override
		public void spawn(AbstractLocation start) {
			// The start argument is not used. The stand goes to the projectile's current location
			// lowered by 1.4375 blocks, the same offset that tick applies, so the helmet keeps the
			// same height relative to the projectile.
			AbstractLocation l = this.getProjectile().getCurrentLocation().clone().subtract(0D, 1.4375D, 0D);

			Location location = BukkitAdapter.adapt(l);

			ArmorStand armorStand;
			// On Paper 1.13 or later, the consumer sets up the stand before it is added to the
			// world. The fallback spawns through the version handler and sets it up afterwards,
			// without making it a marker.
			if (ServerVersion.isPaper() && ServerVersion.isAfterOrEq(MinecraftVersions.v1_13)) {
				armorStand = (ArmorStand) location.getWorld().spawnEntity(location, EntityType.ARMOR_STAND, CreatureSpawnEvent.SpawnReason.CUSTOM, entity -> {
					this.bullet = BukkitAdapter.adapt(entity);
					ArmorStand as = (ArmorStand) entity;
					as.setInvisible(true);
					as.setAI(true);
					as.setTicksLived(Integer.MAX_VALUE);
					as.setMarker(true);
					as.setGravity(false);
					as.setRemoveWhenFarAway(true);

					if (!bulletKillable) {
						as.setInvulnerable(true);
					}
				});
			} else {
				armorStand = (ArmorStand) getPlugin().getVolatileCodeHandler().getWorldHandler().spawnInvisibleArmorStand(location);
				
				this.bullet = BukkitAdapter.adapt(armorStand);
				armorStand.setInvisible(true);
				armorStand.setAI(true);
				armorStand.setTicksLived(Integer.MAX_VALUE);
				armorStand.setGravity(false);
				armorStand.setRemoveWhenFarAway(true);

				if (!bulletKillable) {
					armorStand.setInvulnerable(true);
				}
			}
			
			// The helmet item is built here from the fields set by the deferred task, not taken
			// from bulletItemStack.
			ItemFactory bulletItem = ItemFactory.of(bulletMaterial).model(bulletModelId);
			if (bulletColor != null) {
				bulletItem.color(bulletColor);
			}
			if (bulletEnchanted) bulletItem.enchant(Enchantment.VANISHING_CURSE);
			armorStand.getEquipment().setHelmet(bulletItem.build());
			
			Projectile.BULLET_ENTITIES.add(this.bullet);

			// The stand is recorded in the shared bullet set and its hitbox is set to zero size.
			getPlugin().getVolatileCodeHandler().getEntityHandler().setHitBox(this.bullet, 0, 0);

			// If the projectile has already terminated, don't let the bullet live
			if (this.getProjectile().hasTerminated()) armorStand.remove();
		}

		@Override
		public void tick(AbstractLocation origin) {
			// Ticks that come before spawn has set bullet, or after the entity is no longer an
			// armor stand, do nothing.
			if (bullet == null) return;
			if (!(this.bullet.getBukkitEntity() instanceof ArmorStand)) return;

			ArmorStand stand = (ArmorStand) this.bullet.getBukkitEntity();

			AbstractLocation currentLocation = this.getProjectile().getPreviousLocation();
			AbstractVector currentVelocity = this.getProjectile().getCurrentVelocity();

			Location to = BukkitAdapter.adapt(currentLocation).clone();
			// delta is the velocity direction scaled to a length of magnitude / 7.6 blocks; a
			// projectile with magnitude 7.6 puts the stand one block ahead of its previous
			// location.
			Vector delta = BukkitAdapter.adapt(currentVelocity).normalize().multiply(this.getProjectile().getVelocityMagnitude() / 7.6D);

			double yaw = (double) Math.atan2(delta.getX(), delta.getZ());
			// len is the horizontal length, because cos(yaw) = z / horizontal length. Example:
			// delta (0, 1, 1) gives yaw 0, len 1 and pitch atan2(1, 1) = 45 degrees, so the head
			// pose tilts -45 degrees about X.
			double len = delta.getZ() / (double) Math.cos(yaw);
			double pitch = (double) Math.atan2(delta.getY(), len);

			stand.setHeadPose(new EulerAngle(-pitch, 0, 0));

			Location loc = to
				.clone()
				.add(delta)
				.subtract(
					0D,
					1.4375D,
					0D
				);

			// Bukkit yaw turns the opposite way to atan2(x, z), hence the negation and the
			// conversion to degrees.
			loc.setYaw((float) (Math.toDegrees(-yaw)));

			stand.teleport(loc);


		}

		@Override
		public void despawn() {
			this.bullet.remove();
			Projectile.BULLET_ENTITIES.remove(this.bullet);
		}

	}
}
