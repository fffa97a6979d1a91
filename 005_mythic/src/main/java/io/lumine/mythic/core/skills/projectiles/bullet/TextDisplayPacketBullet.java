/*
 * Shows the projectile as a packet-only text display riding a packet-only armor stand, so
 * isVirtual reports true. The constructor reads the audience, text, scale, billboard mode and
 * background colour. Bad scale, billboard or colour input is logged and replaced by a default. It
 * then builds one options object that all trackers share. Each tracker spawns the mount and the
 * text for the same viewers and seats the text on the mount. Every tick it moves both to a point a
 * short step ahead of the projectile's previous location and turns the text along the velocity.
 * Despawn destroys both.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplayEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Collection;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.util.Vector;

public class TextDisplayPacketBullet extends ProjectileBullet {
	@MythicField(name = "audience", description = "The audience of the message")
	protected SkillAudience audience;

	@MythicField(name = "bulletText", aliases = "text", description = "The text of the bullet", defValue = "*")
	protected PlaceholderString bulletText = null;

	@MythicField(name = "bulletBillboard", aliases = "billboard", description = "The billboard mode of the bullet", defValue = "CENTER")
	protected Display.Billboard bulletBillboard = Display.Billboard.CENTER;

	@MythicField(name = "bulletScale", description = "The bullet's size scale")
	protected AbstractVector bulletScale;

	@MythicField(name = "backgroundColor", aliases = "color", description = "The background color to use", defValue = "1073741824")
	private Color backgroundColor;

	private PacketTextDisplayEntity.PacketTextDisplayEntityOptions options;

	public TextDisplayPacketBullet(ProjectileBulletType type, Projectile projectile, MythicLineConfig config) {
		super(type, projectile, config);

		this.audience = config.getAudience("audience","world");
		// The placeholder text defaults to a single asterisk.
		this.bulletText = config.getPlaceholderString(new String[]{"bulletText", "text"}, "*");
		String strBulletScale = config.getString(new String[]{"bulletscale", "scale"}, "0.5,0.5,0.5");

		// Scale is written as "x,y,z". Parts past the third are ignored, and any missing or
		// non-numeric part falls to the catch block.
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

		String strBulletBillboard = config.getString(new String[]{"bulletbillboard", "billboard"}, "CENTER");

		try {
			// The name is uppercased before enum lookup, so "vertical" matches VERTICAL. Unknown
			// names fall back to CENTER with a logged error.
			this.bulletBillboard = Display.Billboard.valueOf(strBulletBillboard.toUpperCase());
		} catch (Throwable ex) {
			this.bulletBillboard = Display.Billboard.CENTER;
			MythicLogger.errorMechanic(projectile, "Invalid bullet billboard mode: " + strBulletBillboard);
		}

		// The colour is read as alpha,red,green,blue. The default "64,0,0,0" is black at alpha 64,
		// and the same value is used after any parse failure.
		String colorStr = config.getString(new String[]{"backgroundcolor", "color"}, "64,0,0,0");
		try {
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

		// The text is resolved once here through get() with no caster or target. Every bullet from
		// this config therefore shows the same string.
		this.options = PacketTextDisplayEntity.PacketTextDisplayEntityOptions.builder()
				.text(this.bulletText.get())
				.billboard(this.bulletBillboard)
				.scale(this.bulletScale)
				.backgroundColor(this.backgroundColor)
				.build();
	}

	@Override
	public BulletTracker create(Projectile.ProjectileTracker projectile, AbstractEntity target) {
		return new ArmorStandBulletTracker(projectile, target);
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	public class ArmorStandBulletTracker extends BulletTracker {
		protected PacketEntity mount;
		protected PacketTextDisplayEntity bullet;

		public ArmorStandBulletTracker(Projectile.ProjectileTracker projectile, AbstractEntity target) {
			super(projectile, target);
		}

		@Override
		public void spawn(AbstractLocation start) {
			AbstractLocation l = start.clone();
			// The mount and the text entity are both created at the unchanged start location.
			this.mount = getPlugin().getVolatileCodeHandler().getWorldHandler().createVirtualArmorStand(l);
			this.bullet = getPlugin().getVolatileCodeHandler().getWorldHandler().createVirtualTextDisplayEntity(l, options);
			var currentLocation = getProjectile().getPreviousLocation();
			var currentVelocity = getProjectile().getCurrentVelocity();
			var to = ((Location) BukkitAdapter.adapt(currentLocation)).clone();
			var delta = ((Vector) BukkitAdapter.adapt(currentVelocity)).normalize().multiply(getProjectile().getVelocityMagnitude() / 7.6);
			var yaw = Math.atan2(delta.getX(), delta.getZ());
			var len = delta.getZ() / Math.cos(yaw);
			var pitch = (float) Math.atan2(delta.getY(), len);
			var loc = to.clone().add(delta);
			var newYaw = (float) Math.toDegrees(-yaw) + 180;
			var newPitch = (float) Math.toDegrees(-pitch);
			loc.setYaw(newYaw);
			loc.setPitch(newPitch);
			// One viewer collection is resolved and used for both packet entities, so the mount
			// and the text reach the same players.
			Collection<AbstractPlayer> seen = audience.get(getProjectile().getData(), getTarget());
			this.mount.spawn(seen);
			this.bullet.spawn(seen);
			this.mount.addPassenger(this.bullet);
			// The passenger link is sent right away and sent again one tick later from the async
			// scheduler.
			Schedulers.async().runLater(() -> this.mount.addPassenger(this.bullet), 1L);
		}

		@Override
		public void tick(AbstractLocation origin) {
			// Rendered players are refreshed when the run count is a multiple of 5: runs 0, 5, 10
			// and so on.
			if (getProjectile().getTimesRan() % 5 == 0) bullet.updateRenderedPlayers();

			var currentLocation = getProjectile().getPreviousLocation();
			var currentVelocity = getProjectile().getCurrentVelocity();

			var to = ((Location) BukkitAdapter.adapt(currentLocation)).clone();
			// The direction comes from the current velocity and the length from the velocity
			// magnitude divided by 7.6. A magnitude of 15.2 gives a step of length 2 ahead of the
			// previous location.
			var delta = ((Vector) BukkitAdapter.adapt(currentVelocity)).normalize().multiply(getProjectile().getVelocityMagnitude() / 7.6);
			var yaw = Math.atan2(delta.getX(), delta.getZ());
			var len = delta.getZ() / Math.cos(yaw);
			var pitch = (float) Math.atan2(delta.getY(), len);
			var loc = to.clone().add(delta);
			// The yaw is flipped and turned by 180 degrees: a velocity along +z gives yaw 0, which
			// becomes 180. The pitch is the negated elevation in degrees.
			var newYaw = (float) Math.toDegrees(-yaw) + 180;
			var newPitch = (float) Math.toDegrees(-pitch);
			loc.setYaw(newYaw);
			loc.setPitch(newPitch);

			// The rotation is set on the text entity, then both entities are moved to the same
			// location.
			this.bullet.setRotation(newYaw, newPitch);

			this.bullet.update(BukkitAdapter.adapt(loc));
			this.mount.update(BukkitAdapter.adapt(loc));
		}

		@Override
		public void despawn() {
			// The mount is destroyed before its passenger.
			this.mount.destroy();
			this.bullet.destroy();
		}
	}
}
