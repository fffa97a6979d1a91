/*
 * Teleports the target by an offset measured against a facing direction, taken from the caster's
 * location or, with targetasorigin, from the target's. The constructor parses the direction option
 * into three number placeholders and logs a config error if the option is absent or malformed.
 * castAtEntity turns the origin's yaw, plus the optional yaw option, into a horizontal basis and
 * adds the offset.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractTeleportData;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.util.Vector;

@MythicMechanic(author = "jaylawl", name = "teleportin", aliases = { "tpdir", "tpin", "tpi" }, description = "Teleports the target in a direction")
public class TeleportInMechanic extends SkillMechanic implements ITargetedEntitySkill {
	private boolean targetAsOrigin;
	protected PlaceholderDouble x, y, z, yaw, pitch;
	protected AbstractTeleportData teleportData;

	/*
	 * - teleportin{d=1,0,0.25;y=2}
	 */
	public TeleportInMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		this.targetAsOrigin = mlc.getBoolean(new String[] { "targetasorigin", "tao" }, false);
		// y is an alias for yaw, so y=2 in the example above turns the direction by 2 degrees and
		// does not lift the target.
		this.yaw = mlc.getPlaceholderDouble(new String[] { "yaw", "y" }, 0, new String[0]);
		this.teleportData = this.getPlugin().getBootstrap().createTeleportData(mlc);

		String direction = mlc.getString(new String[] { "direction", "dir", "d", "vector", "v" }, null);
		if (direction != null) {
			String[] split = direction.split(",");
			try {
				this.x = PlaceholderDouble.of(split[0]);
				this.y = PlaceholderDouble.of(split[1]);
				// With fewer than three parts, the parts before the failure are already set; any
				// component still null counts as 0 at cast time.
				this.z = PlaceholderDouble.of(split[2]);
			} catch (Exception ex) {
				MythicLogger.errorMechanicConfig(this, mlc, "The 'direction' option must be in the format 'c=x,y,z.'");
			}
		} else
			MythicLogger.errorMechanicConfig(this, mlc, "The 'direction' option is required");
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

		AbstractEntity caster = data.getCaster().getEntity();
		double x = this.x == null ? 0 : this.x.get(data, target) * -1;
		double y = this.y == null ? 0 : this.y.get(data, target);
		double z = this.z == null ? 0 : this.z.get(data, target) * -1;
		double yaw = this.yaw.get(data, target);

		AbstractLocation l;
		if (this.targetAsOrigin) {
			l = target.getLocation();
		} else {
			l = caster.getLocation();
		}

		float yawD = l.getYaw();
		if (yaw != 0)
			yawD += (float) yaw;

		// Pitch is fixed at 0, so div is 1 and yD is 0, and the basis vector is (cos yaw, 0, sin
		// yaw).
		float pitchD = 0;

		double mod = Math.PI / 180;
		double div = Math.cos(pitchD * mod);
		double yD = Math.sin(pitchD * mod);
		double xD = Math.cos(yawD * mod);
		double zD = Math.sin(yawD * mod);
		xD = xD * div;
		zD = zD * div;
		Vector v1 = new Vector(xD, yD, zD);
		Vector v2 = v1.clone();
		// The x offset runs along v1 turned a quarter round, whatever the sign of z.
		v1.rotateAroundY(Math.PI / 2);
		v1 = v1.multiply(x);
		v2 = v2.multiply(z);
		// At yaw 0 with d=1,0,0.25, x is -1 and z is -0.25; v1 turns to (0,0,-1) and times -1
		// gives (0,0,1), while v2 is (-0.25,0,0), so the offset is (-0.25,0,1).
		v1 = v1.add(v2);
		// The vertical offset replaces the y of the sum, so yaw never rotates it.
		v1 = v1.setY(y);
		
		l.add(v1.getX(), v1.getY(), v1.getZ());
		// Another entity keeps its own facing at the destination; the yaw option only turns the
		// offset and is never written into l.
		if (target != caster) {
			l.setYaw(target.getLocation().getYaw());
			l.setPitch(target.getLocation().getPitch());
		}
		target.teleport(l, teleportData);

		return SkillResult.SUCCESS;
	}
}
