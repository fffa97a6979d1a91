/*
 * Changes a target entity's velocity by a vector built on each cast from the x, y and z
 * placeholders, evaluated against the cast and the target. When relative is set, the vector is
 * first turned by the entity's yaw. It then replaces the current velocity, or is added to it,
 * subtracted from it, multiplied into it or divided into it, by the mode read once at
 * construction.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Locale;

import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

@MythicMechanic(author = "Ashijin", name = "velocity", description = "Sets, adds to or multiplies the velocity of the target entity")
public class VelocityMechanic extends SkillMechanic implements ITargetedEntitySkill {

	private enum VelocityMode {
		SET, ADD, MULTIPLY, DIVIDE, REMOVE;
	}

	@MythicField(name = "mode", aliases = { "m" }, description = "set, add, multiply, divide or remove", defValue = "SET")
	protected VelocityMode mode = VelocityMode.SET;
	@MythicField(name = "velocityx", aliases = { "vx", "x" }, description = "The x velocity", defValue = "0")
	protected PlaceholderDouble x;
	@MythicField(name = "velocityy", aliases = { "vy", "y" }, description = "The y velocity", defValue = "0")
	protected PlaceholderDouble y;
	@MythicField(name = "velocityz", aliases = { "vz", "z" }, description = "The z velocity", defValue = "0")
	protected PlaceholderDouble z;
	protected boolean relative;

	public VelocityMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// The mode text is upper-cased with `Locale.ROOT`, so "add" matches ADD whatever the
		// server locale. An unknown name such as "push" falls back to SET and does not fail the
		// load.
		final String strMode = mlc.getString(new String[] { "mode", "m" }, "SET").toUpperCase(Locale.ROOT);
		try {
			this.mode = VelocityMode.valueOf(strMode);
		} catch (IllegalArgumentException ex) {
			this.mode = VelocityMode.SET;
		}
		this.x = mlc.getPlaceholderDouble(new String[] { "velocityx", "vx", "x" }, 0D);
		this.y = mlc.getPlaceholderDouble(new String[] { "velocityy", "vy", "y" }, 0D);
		this.z = mlc.getPlaceholderDouble(new String[] { "velocityz", "vz", "z" }, 0D);
		// When true, x and z are treated as offsets in the entity's facing frame, not world axes.
		this.relative = mlc.getBoolean(new String[] { "relative", "r" }, false);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		final Entity entity = target.getBukkitEntity();
		if (entity == null) return SkillResult.INVALID_TARGET;

		Vector change = new Vector(this.x.get(data, target), this.y.get(data, target), this.z.get(data, target));
		// Rotates only the horizontal part by the yaw; y is kept. For example, x=1, z=0 at yaw 90
		// gives rx = cos 90 ≈ 0 and rz = sin 90 = 1, so the push goes along +z.
		if (this.relative) {
			final double yaw = Math.toRadians(entity.getLocation().getYaw());
			final double rx = change.getX() * Math.cos(yaw) - change.getZ() * Math.sin(yaw);
			final double rz = change.getX() * Math.sin(yaw) + change.getZ() * Math.cos(yaw);
			change = new Vector(rx, change.getY(), rz);
		}
		// Bukkit's add, subtract, multiply and divide change this vector in place and return it,
		// so the changed vector is what each case passes to `setVelocity`.
		final Vector velocity = entity.getVelocity();
		switch (this.mode) {
			case ADD:
				entity.setVelocity(velocity.add(change));
				break;
			case REMOVE:
				entity.setVelocity(velocity.subtract(change));
				break;
			case MULTIPLY:
				// Multiplies component by component. For example, velocity (2,1,0) times (0.5,1,1)
				// gives (1,1,0), and a zero component stops motion on that axis.
				entity.setVelocity(velocity.multiply(change));
				break;
			case DIVIDE:
				// A zero on any axis rejects the whole cast and leaves the velocity untouched.
				// Every axis defaults to 0, so a divide needs all three set.
				if (change.getX() == 0 || change.getY() == 0 || change.getZ() == 0) return SkillResult.INVALID_CONFIG;
				entity.setVelocity(velocity.divide(change));
				break;
			default:
				// SET, which is also the fallback for unknown mode names, replaces the velocity
				// outright with the vector.
				entity.setVelocity(change);
				break;
		}
		return SkillResult.SUCCESS;
	}
}
