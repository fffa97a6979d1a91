/*
 * Shows a projectile's bullet as a ModelEngine model. The constructor reads the model, state,
 * color, scale, glow, brightness, culling and view-radius options. Most of them are placeholders,
 * resolved separately for each cast. It also queues a check that logs an error when ModelEngine is
 * absent. Each MEGBulletTracker resolves those values against the projectile's data at spawn and
 * asks the ModelEngine support to build the bullet. On each tick it moves the bullet to the
 * projectile's current location and turns it along the velocity, or along the location's own
 * direction for totem trackers. Tick and despawn do nothing if no bullet was created.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.compatibility.AbstractModelEngineSupport;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.mechanics.TotemMechanic;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;
import java.util.UUID;

public class MEGBullet extends ProjectileBullet {
	
	@MythicField(name = "bulletModel", description = "The MEG model to use for the bullet.")
    protected PlaceholderString bulletModel = null;
	@MythicField(name = "bulletState", description = "The MEG model's state to use for the bullet.")
    protected PlaceholderString bulletState = null;
	@MythicField(name = "bulletColor", description = "The color of the bullet type")
    protected PlaceholderString bulletColor = null;
    /**
     * Read with a default of 1.0 and resolved per cast at spawn.
     */
    protected PlaceholderDouble bulletScale;
    @MythicField(name = "bulletEnchanted", aliases = "enchanted", description = "Whether the item should be enchanted or not", defValue = "false")
    protected boolean bulletEnchanted;
    @MythicField(name = "bulletGlowing", aliases = "glowing", description = "Whether the item should be glowing or not", defValue = "false")
    protected boolean bulletGlowing;
    @MythicField(name = "bulletCulling", aliases = "culling", description = "", defValue = "true")
    protected boolean bulletCulling;
    @MythicField(name = "bulletViewRadius", aliases = "viewradius", description = "", defValue = "")
    protected int bulletViewRadius;
    @MythicField(name = "bulletGlowColor", description = "The color of the bullet glow")
    protected PlaceholderString bulletGlowColor = null;
    @MythicField(name = "bulletBrightness", description = "The brightness of the bullet")
    protected PlaceholderInt bulletBrightness = null;
    @MythicField(name = "bulletALOD", description = "Whether to use LOD culling on the bullet")
    protected boolean bulletALOD = true;
	
	public MEGBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
		super(type, projectile, config);
        config.getString(new String[] { "bulletmaterial", "material", "mat" }, "STONE");
		bulletModel = config.getPlaceholderString(new String[] {"bulletmodel", "model"}, null);
		bulletState = config.getPlaceholderString(new String[] {"bulletstate", "state"}, null);
		bulletColor = config.getPlaceholderString(new String[] {"bulletcolor"}, null);
        bulletScale = config.getPlaceholderDouble(new String[]{"bulletscale"}, 1.0);
        bulletViewRadius = config.getInteger(new String[]{"bulletViewRadius"}, -1);
		bulletEnchanted = config.getBoolean(new String[] { "bulletEnchanted", "enchanted" }, false);
        bulletGlowing = config.getBoolean(new String[] { "bulletGlowing", "glowing" }, false);
        bulletCulling = config.getBoolean(new String[] { "bulletCulling", "culling" }, true);
        bulletGlowColor = config.getPlaceholderString(new String[] {"bulletglowcolor"}, null);
        // With no key set this stays null, and spawn then passes a null brightness on.
        bulletBrightness = config.getPlaceholderInteger(new String[] {"bulletbrightness"}, (String) null);
        bulletALOD = config.getBoolean(new String[] {"bulletalod", "alod" }, true);
		
		// The check only logs; the bullet is still built, and spawn repeats the check before each
		// use.
		getPlugin().getSkillManager().queueAfterLoad(() -> {
			Optional<AbstractModelEngineSupport> support = getPlugin().getCompatibility().getModelEngine();
			if (!support.isPresent()) {
				MythicLogger.errorMechanicConfig(projectile, config, "MEG Bullets are not usable without ModelEngine");
			}
		});
    }
	
	@Override
	public BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {
		return new MEGBulletTracker(projectile, target);
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	/*
	 *  Inner class for bullet tracker
	 */
	
	public class MEGBulletTracker extends BulletTracker {
		
		/**
		 * Null until spawn succeeds, and it stays null when ModelEngine is absent or
		 * createMEGBullet returns null, which is why tick and despawn test it first.
		 */
		protected AbstractModelEngineSupport.MEGProjectile bullet;
		
		public MEGBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
			super(projectile, target);
		}
		
		/**
		 * Valid only after spawn has created the bullet.
		 */
		public UUID getEntityId() {
			return bullet.getEntityId();
		}
		
		@Override
		public void spawn(AbstractLocation start) {
			// Check for ModelEngine existence
			Optional<AbstractModelEngineSupport> support = getPlugin().getCompatibility().getModelEngine();
			if (!support.isPresent()) {
				MythicLogger.errorMechanicConfig(getProjectileMechanic(), getConfig(), "MEG Bullets are not usable without ModelEngine");
				return;
			}
			// Placeholders are resolved against the projectile's skill data here, so each cast can
			// get its own values. The optional ones become null when unset, while model and scale
			// are always resolved.
			String model = bulletModel.get(getProjectile().getData());
			String state = bulletState == null? null : bulletState.get(getProjectile().getData());
            double scale = bulletScale.get(getProjectile().getData());
			String color = bulletColor == null? null : bulletColor.get(getProjectile().getData());
			String glowColor = bulletGlowColor == null ? null : bulletGlowColor.get(getProjectile().getData());
			Integer brightness = bulletBrightness == null ? null : bulletBrightness.get(getProjectile().getData());

			AbstractModelEngineSupport.MEGProjectileData data = new AbstractModelEngineSupport.MEGProjectileData(model, scale, color, bulletEnchanted, bulletGlowing, glowColor, state, brightness, bulletALOD);
			// Starts from the projectile's current location rather than the start argument, cloned
			// so the bullet gets its own copy.
			AbstractLocation location = getProjectile().getCurrentLocation().clone();
			
			// Create bullet
			this.bullet = support.get().createMEGBullet(data, location);
			if (bullet == null) {
				MythicLogger.errorMechanicConfig(getProjectileMechanic(), getConfig(), "MEG Bullet is an invalid model, or MEG is out of date");
				return;
			}
			if (!bulletCulling) {
				this.bullet.disableCulling();
			}
			if (bulletViewRadius > 0) {
				this.bullet.setRenderRadius(bulletViewRadius);
			}
			// If the projectile has already ended by the time the bullet exists, the bullet is
			// ended at once.
			if (getProjectile().hasTerminated()) {
				bullet.terminate();
			}
		}

		@Override
		public void tick(AbstractLocation origin) {
			// Handle ticks
			if (bullet == null) return;

            double forwardOffset;
			// The offset is scaled by the mechanic's tick interpolation when that is nonzero. For
			// example, offset 0.5 with interpolation 2 gives 1.0, and interpolation 0 keeps 0.5;
			// non-Projectile mechanics keep the plain offset.
			if (getProjectileMechanic() instanceof Projectile projectileMechanic) {
                forwardOffset = projectileMechanic.getTickInterpolation() == 0 ? bulletForwardOffset
                        : bulletForwardOffset * projectileMechanic.getTickInterpolation();
            } else {
				forwardOffset = bulletForwardOffset;
			}
			// Totem trackers take their facing from the current location's direction instead of
			// from velocity.
			if (getProjectile() instanceof TotemMechanic.TotemTracker totemTracker) {
				AbstractLocation currentLocation = getProjectile().getCurrentLocation().clone();
				bullet.setLocation(currentLocation);
				bullet.setDirection(currentLocation.getDirection());
			} else {
				AbstractLocation currentLocation = getProjectile().getCurrentLocation().clone();
				// The scaled velocity is used only as the facing; the position is the projectile's
				// location, not shifted forward. For example, velocity (0,0,2) with offset 1.0
				// faces along (0,0,2).
				AbstractVector currentVelocity = getProjectile().getCurrentVelocity().clone().multiply(forwardOffset);
				bullet.setLocation(currentLocation);
				bullet.setDirection(currentVelocity);
			}
			
		}

		@Override
		public void despawn() {
			// Ending the ModelEngine bullet is the only cleanup; nothing happens when spawn never
			// created one.
			if (bullet == null) return;
			bullet.terminate();
		}
		
	}
}
