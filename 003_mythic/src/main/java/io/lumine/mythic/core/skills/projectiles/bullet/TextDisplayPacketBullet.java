/*
 * Renders a projectile bullet as a client-side text display that rides an invisible armor stand,
 * sent as packets rather than spawned as a real entity. The constructor reads the mechanic's
 * config once and bakes every value it can resolve without a caster context into a shared display
 * builder. Each projectile then gets a TextBulletTracker whose spawn builds the display and mount
 * for the resolved audience. Its tick moves both every run, and despawn sets a flag that pending
 * delayed tasks check before touching either entity. Text and opacity can also be changed on a
 * live bullet.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.volatilecode.virtual.IPacketEntityRenderer;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntityRenderer;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.tasks.TaskScheduler;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;
import io.lumine.mythic.core.utils.TextOpacityFade;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;

/**
 * Bullet type whose configuration is shared by all projectiles of one mechanic, while
 * per-projectile state lives in TextBulletTracker.
 */
public class TextDisplayPacketBullet extends ProjectileBullet {

	@MythicField(
			name = "audience",
			description = "The audience of the message"
	)
	protected SkillAudience audience;
	// text
	@MythicField(
			name = "bulletText",
			aliases = "text",
			description = "The text of the bullet",
			defValue = "*"
	)
	protected PlaceholderString bulletText = null;
	@MythicField(
			name = "bulletBillboard",
			aliases = "billboard",
			description = "The billboard mode of the bullet",
			defValue = "CENTER"
	)
	protected Display.Billboard bulletBillboard = Display.Billboard.CENTER;
	@MythicField(
			name = "bulletBrightness",
			aliases = {"bulletBrightnessBlock"},
			description = "The bullet's brightness"
	)
	protected int bulletBrightnessBlock = -1;
	@MythicField(
			name = "bulletBrightnessSky",
			description = "The bullet's sky light brightness"
	)
	protected int bulletBrightnessSky = -1;
	/**
	 * Packed light value built from the block and sky levels in the constructor; -1 leaves the
	 * display's brightness unset.
	 */
	protected int bulletBrightness = -1;
	@MythicField(
			name = "bulletCullingDistance",
			aliases = { "bulletViewDistance", "bulletViewRange" },
			description = "The bullet's brightness"
	)
	protected int bulletCullingDistance = 50;
	@MythicField(
			name = "bulletCullingHeight",
			aliases = "cullHeight",
			description = "The bullet's display height"
	)
	protected float bulletCullingHeight = 0;
	@MythicField(
			name = "bulletCullingWidth",
			aliases = "cullWidth",
			description = "The bullet's display width"
	)
	protected float bulletCullingWidth = 0;
	@MythicField(
			name = "bulletScale",
			description = "The bullet's size scale"
	)
	protected PlaceholderString bulletScale;

	@MythicField(
			name = "backgroundColor",
			aliases = "color",
			description = "The background color to use",
			defValue = "1073741824"
	)
	private Color backgroundColor;

	@MythicField(
			name = "forcedBulletRotation",
			aliases = "forcedRotation",
			description = "The bullet's rotation"
	)
	private final PlaceholderString forcedBulletRotation;

	@MythicField(
			name = "bulletRotatesBasedOnDirection",
			description = "Whether the bullet will automatically rotate based on the direction of movement"
	)
	private final PlaceholderBoolean bulletRotatesBasedOnDirection;

	/**
	 * Builder prepared once in the constructor and reused by every spawn, so it holds only
	 * context-free values.
	 */
	private PacketTextDisplay.PacketTextDisplayBuilder options;

	public TextDisplayPacketBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
		super(type, projectile, config);

		// Setting messaging Audience
		this.audience = config.getAudience("audience", "world");

		// Setting bullet's text
		bulletText = config.getPlaceholderString(new String[]{"bulletText", "text"}, "*");

		// Setting bullet's draw ranges
		bulletCullingDistance = config.getInteger(new String[]{"bulletCullingDistance", "bulletViewDistance", "bulletViewRange"}, 50);
		bulletCullingHeight = config.getFloat(new String[]{"bulletCullingHeight", "cullHeight"}, 0);
		bulletCullingWidth = config.getFloat(new String[]{"bulletCullingWidth", "cullWidth"}, 0);

		// Setting bullet's size scale
		bulletScale = config.getPlaceholderString(new String[]{"bulletscale", "scale"}, "0.5,0.5,0.5");
		// Stays null when the scale has placeholders, and spawn then resolves it per projectile.
		AbstractVector bulletScaleStatic = null;
		if (bulletScale.isStatic()) {
			try {
				bulletScaleStatic = new AbstractVector(bulletScale.get());
			} catch (Throwable ex) {
				// if the assumption where the placeholder is static is wrong, it would error here
				bulletScaleStatic = new AbstractVector(0.5, 0.5, 0.5);
				MythicLogger.errorMechanic(projectile, "Invalid bullet scale set: " + bulletScale.get());
			}
		}

		// An unknown mode falls back to VERTICAL, not to the CENTER default, and is logged.
		String strBulletBillboard = config.getString(new String[]{"bulletbillboard", "billboard"}, "CENTER");
		try {
			bulletBillboard = Display.Billboard.valueOf(strBulletBillboard.toUpperCase());
		} catch (Throwable ex) {
			bulletBillboard = Display.Billboard.VERTICAL;
			MythicLogger.errorMechanic(projectile, "Invalid bullet billboard mode: " + strBulletBillboard);
		}

		// Setting bullet's forced rotation
		this.forcedBulletRotation = config.getPlaceholderString(new String[] { "forcedBulletRotation", "forcedRotation"}, null);

		// Setting bullet's automatic rotation
		this.bulletRotatesBasedOnDirection = config.getPlaceholderBoolean(new String[] {"bulletRotatesBasedOnDirection"}, false);
		// Setting bullet's brightness levels, -1 means no brightness override
		this.bulletBrightnessBlock = config.getInteger(new String[]{"bulletbrightness", "bulletbrightnessblock"}, -1);
		// Sky light defaults to the block level, so a single bulletBrightness value sets both.
		this.bulletBrightnessSky = config.getInteger(new String[]{"bulletbrightnesssky"}, this.bulletBrightnessBlock);
		if (this.bulletBrightnessBlock <= -1 && this.bulletBrightnessSky <= -1) {
			this.bulletBrightness = -1;
		} else {
			// Block light goes in bits 4 and up and sky light in bits 20 and up, and a negative
			// side counts as 0. For example, block 15 and sky 15 give 240 | 15728640 = 15728880,
			// and block -1 with sky 10 gives 0 | 10485760.
			this.bulletBrightness = Math.max(0, bulletBrightnessBlock) << 4 | Math.max(0, bulletBrightnessSky) << 20;
		}

		// Setting bullet's backgroundColor
		String colorStr = config.getString(new String[]{"backgroundcolor", "color"}, "64,0,0,0");
		try {
			// The value is read as alpha,red,green,blue, so "64,0,0,0" is a black background at
			// alpha 64. A short list or a non-number falls back to that same colour.
			String[] splitStr = colorStr.split(",");
			int a = Integer.parseInt(splitStr[0]);
			int r = Integer.parseInt(splitStr[1]);
			int g = Integer.parseInt(splitStr[2]);
			int b = Integer.parseInt(splitStr[3]);
			this.backgroundColor = Color.fromARGB(a, r, g, b);
		} catch (Throwable e) {
			this.backgroundColor = Color.fromARGB(64, 0, 0, 0);
			MythicLogger.errorMechanic(projectile, "Invalid bullet background color set: " + colorStr);
		}

		this.options = PacketTextDisplay.create()
				.textComponent(Text.parse(this.bulletText.get()))
				.height(this.bulletCullingHeight)
				.width(this.bulletCullingWidth)
				.billboard(this.bulletBillboard)
				.brightnessBitshifted(this.bulletBrightness)
				.lineWidth(200)
				.backgroundColor(this.backgroundColor)
				;
		if (bulletScaleStatic != null) {
			this.options.scale(bulletScaleStatic);
		}
		// The rotation is resolved here without a caster context and applied to every spawned
		// bullet. Spawn and tick may override it with a context-aware value.
		if (forcedBulletRotation != null) {
			String bRotation = this.forcedBulletRotation.get();
			if (bRotation != null && !bRotation.isEmpty()) {
				String[] bRotationArray = bRotation.split(",");
				this.options.rotation(Float.parseFloat(bRotationArray[0]), Float.parseFloat(bRotationArray[1]), Float.parseFloat(bRotationArray[2]));
			}
		}
	}

	@Override
	public BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {
		return new TextBulletTracker(projectile, target);
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	/**
	 * Holds one projectile's mount and text display. Despawned is volatile because an async task
	 * reads it after despawn may have run on another thread.
	 */
	public class TextBulletTracker extends BulletTracker implements ITextBulletTracker {
		protected PacketArmorStand mount;
		protected PacketTextDisplay<?> bullet;
		private volatile boolean despawned;

		public TextBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
			super(projectile, target);
		}

		/**
		 * Expects "yaw,pitch,roll". A missing part or a non-number is logged and leaves the
		 * current rotation unchanged.
		 */
		private void applyBulletRotation(String bRotation, PacketTextDisplay bullet) {
			try {
				String[] rotVals = bRotation.split(",");
				float yaw = Float.parseFloat(rotVals[0]);
				float pitch = Float.parseFloat(rotVals[1]);
				float roll = Float.parseFloat(rotVals[2]);
				bullet.setRotation(yaw, pitch, roll);
			} catch (Exception ex) {
				MythicLogger.errorMechanic(getProjectileMechanic(), "Invalid bulletRotation: " + bRotation);
			}
		}

		@Override
		public void spawn(AbstractLocation start) {
			AbstractVector currentVelocity = getProjectile().getCurrentVelocity();
			AbstractVector dir = currentVelocity.clone().normalize();

			// The bullet sits bulletForwardOffset blocks ahead along the direction of travel and
			// bulletYOffset blocks up.
			AbstractLocation l = start.clone()
					.add(dir.multiply(bulletForwardOffset))
					.add(0, bulletYOffset, 0);

			this.mount = new PacketArmorStand(l);
			this.bullet = options.build(l);

			// Rotation
			AbstractVector delta = dir.clone().multiply(this.getProjectile().getVelocityMagnitude() / 7.6);
			AbstractLocation loc = this.getProjectile().getPreviousLocation().clone().add(delta);

			if (forcedBulletRotation != null) {
				String bRotation = forcedBulletRotation.get(getProjectile().getData());
				if (bRotation != null && !bRotation.isEmpty()) {
					applyBulletRotation(bRotation, bullet);
				}
			} else {
				// The yaw is measured from +Z towards +X, then negated and turned 180 degrees. A
				// direction of (1,0,0) gives atan2(1,0) = 90°, so the yaw is -90 + 180 = 90.
				// Straight up, (0,1,0), gives a pitch of -90.
				double yaw = Math.atan2(dir.getX(), dir.getZ());
				double len = Math.sqrt(dir.getX() * dir.getX() + dir.getZ() * dir.getZ());
				float pitch = (float) Math.atan2(dir.getY(), len);
				float newYaw = (float) Math.toDegrees(-yaw) + 180;
				float newPitch = (float) Math.toDegrees(-pitch);
				loc.setYaw(newYaw);
				loc.setPitch(newPitch);
			}

			// Viewers are resolved once at spawn from the audience, the caster data and the
			// target.
			Collection<AbstractPlayer> seen = SkillAudience.getEffective(audience, getProjectile().getData(), getTarget());

			// Text and dynamic scale are resolved against this projectile's context, which
			// overrides the builder's context-free values.
			bullet.setTextComponent(Text.parse(bulletText.get(getProjectile().getContext())));
			if (!bulletScale.isStatic()) {
				String parsedBulletScale =bulletScale.get(getProjectile().getContext()); 
				AbstractVector scaleVector = new AbstractVector(parsedBulletScale);
				bullet.setScale(scaleVector); 
			 } 
			 
			  // applying culling to mount and bullet
			mount.getRenderer().setCullingDistance(bulletCullingDistance);  
			bullet.getRenderer().setCullingDistance(bulletCullingDistance);    
			IPacketEntityRenderer mountRenderer = mount.getRenderer();
			PacketEntityRenderer bulletRenderer = bullet.getRenderer();
			// The display is sent already mounted, and the passenger link is then added to the
			// mount's renderer.
			bulletRenderer.spawnWithMount(seen, (PacketEntityRenderer) mountRenderer); 
			mountRenderer.addPassenger(bulletRenderer);
			// try again after more time
			Schedulers.async().runLater(() -> {
				if (despawned) return;
				mountRenderer.addPassenger(bulletRenderer);
			}, 5);
		}

		@Override
		public void tick(AbstractLocation origin) {
			// Viewer lists are refreshed on runs 0, 5, 10 and so on, not every tick, so players
			// who move into or out of the culling range are picked up within five runs.
			if (getProjectile().getTimesRan() % 5 == 0) {
				mount.getRenderer().updateRenderedPlayers(); 
				bullet.getRenderer().updateRenderedPlayers(); 
			}

			AbstractVector currentVelocity = getProjectile().getCurrentVelocity();
			AbstractVector dir = currentVelocity.clone().normalize();

			AbstractLocation loc = origin.clone()
							.add(dir.multiply(bulletForwardOffset))
							.add(0, bulletYOffset, 0);

			if (forcedBulletRotation != null) {
				String bRotation = forcedBulletRotation.get(getProjectile().getData());
				if (bRotation != null && !bRotation.isEmpty()) {
					applyBulletRotation(bRotation, bullet);
				}
			} else {

				// This is the same heading maths as in spawn, but here it is recomputed from the
				// current velocity on each tick.
				double yaw = Math.atan2(dir.getX(), dir.getZ());
				double len = Math.sqrt(dir.getX() * dir.getX() + dir.getZ() * dir.getZ());
				float pitch = (float) Math.atan2(dir.getY(), len);
				float newYaw = (float) Math.toDegrees(-yaw) + 180;
				float newPitch = (float) Math.toDegrees(-pitch);
				loc.setYaw(newYaw);
				loc.setPitch(newPitch);

                // Rotating the display itself is opt-in. Otherwise only the yaw and pitch on loc
                // change, and the display keeps its own rotation.
                if (bulletRotatesBasedOnDirection != null) {
                    if (bulletRotatesBasedOnDirection.get(this.getProjectile().getData())) {
						bullet.setRotation(newYaw, newPitch);
					}
                }
			}

			// The display position is sent before the mount teleports, so both end up at the same
			// point each tick.
			bullet.setPosition(loc);
			bullet.update();
			mount.teleport(loc);
		}

		@Override
		public void despawn() {
			// The flag is set first so that the retry task and fade steps see it and stop.
			despawned = true;
			mount.destroy();
			bullet.destroy();
		}

		@Override
		public void setBulletText(String text) {
			if (despawned) return;
			// A null text clears the display instead of failing.
			this.bullet.setTextComponent(text == null ? Component.empty() : Text.parse(text));
			this.bullet.update();
		}

		@Override
		public void setTextOpacity(int opacity, int configuredDuration) {
			if (despawned) return;
			// A negative duration means the display's current interpolation duration is reused.
			int duration = configuredDuration >= 0 ? configuredDuration : this.bullet.getInterpolationDuration().peek();
			// Steps with no delay are applied at once. Later steps are scheduled on the caster's
			// scheduler, and a step is dropped if the bullet despawned or the opacity no longer
			// equals what that step expects, for example because another fade changed it
			// meanwhile.
			for (TextOpacityFade.Step step : TextOpacityFade.plan(currentOpacity(), opacity, duration)) {
				if (step.delayTicks() == 0) {
					applyStep(step);
				} else {
					casterScheduler().runLater(() -> {
						if (!despawned && currentOpacity() == step.expectedOpacity()) {
							applyStep(step);
						}
					}, step.delayTicks());
				}
			}
		}

		private int currentOpacity() {
			// Only the low eight bits are kept, so the result is in 0–255; a stored value of -1
			// reads as 255.
			return this.bullet.getTextOpacity().peek() & 0xFF;
		}

		private void applyStep(TextOpacityFade.Step step) {
			// The duration is set and interpolation restarted before the new opacity, so the
			// client animates towards the new opacity over that duration.
			this.bullet.setInterpolationDuration(step.interpolationDuration());
			this.bullet.restartInterpolation();
			this.bullet.setTextOpacity(step.opacity());
			this.bullet.update();
		}

		private TaskScheduler casterScheduler() {
			// The caster's own entity scheduler is used when it has an entity; otherwise the
			// global sync scheduler runs the task.
			AbstractEntity caster = getProjectile().getData().getCaster().getEntity();
			Entity entity = caster == null ? null : caster.getBukkitEntity();
			return entity == null ? Schedulers.sync() : Schedulers.of(entity);
		}
	}
}
