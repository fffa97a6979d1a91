/*
 * Builds the ring targeter, which returns evenly spaced points on a horizontal circle around the
 * caster. The constructor reads the radius, point count, per-axis rotation, per-axis offset and
 * relative flag from the skill line. getLocations takes the caster's location as the centre and
 * hands it to addRingPoints, which fills the result list.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.VectorUtils;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;

@MythicTargeter(author = "Velkor", name = "ring", aliases = {}, description = "Targets points in a ring around the caster")
public class RingTargeter extends ILocationSelector {
	private PlaceholderDouble radius;
	private PlaceholderInt pPoints;
	protected boolean rotate;
	protected boolean relative;
	protected PlaceholderDouble xRotation;
	protected PlaceholderDouble yRotation;
	protected PlaceholderDouble zRotation;

	protected PlaceholderDouble xOffset;
	protected PlaceholderDouble yOffset;
	protected PlaceholderDouble zOffset;

	public RingTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		this.radius = PlaceholderDouble.of(mlc.getString(new String[] { "radius", "r" }, "5"));
		this.pPoints = PlaceholderInt.of(mlc.getString(new String[] { "points", "p" }, "10"));

		this.xRotation = mlc.getPlaceholderDouble(new String[] { "rotationx", "rotx", "rx" }, 0.0);
		this.yRotation = mlc.getPlaceholderDouble(new String[] { "rotationy", "roty", "ry" }, 0.0);
		this.zRotation = mlc.getPlaceholderDouble(new String[] { "rotationz", "rotz", "rz" }, 0.0);

		this.xOffset = mlc.getPlaceholderDouble(new String[] { "offsetx", "offx", "ox" }, 0.0);
        this.yOffset = mlc.getPlaceholderDouble(new String[] { "offsety", "offy", "oy" }, 0.0);
        this.zOffset = mlc.getPlaceholderDouble(new String[] { "offsetz", "offz", "oz" }, 0.0);

		this.relative = mlc.getBoolean(new String[] { "relative" }, false);
		// Rotation is turned on when any of the three rotation values is not statically equal to
		// zero, so a placeholder rotation still turns it on.
		this.rotate = !this.xRotation.isStaticallyEqualTo(0.0D) || !this.yRotation.isStaticallyEqualTo(0.0D) || !this.zRotation.isStaticallyEqualTo(0.0D);
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		SkillCaster caster = data.getCaster();
		// A fresh list is made on each call and filled in place by addRingPoints.
		ArrayList targets = Lists.newArrayList();
		AbstractLocation center = caster.getEntity().getLocation();
		addRingPoints(data, center, targets);
		return targets;
	}

	// Appends to the given collection and returns that same collection, so callers can pass in any
	// centre and reuse their own list.
	protected Collection<AbstractLocation> addRingPoints(SkillMetadata data, AbstractLocation center,
			Collection<AbstractLocation> targets) {
		int points = this.pPoints.get(data);
		double radius = this.radius.get(data);

		// A zero or negative point count adds nothing and also keeps 360 / points from being
		// divided by zero.
		if (points < 1) {
			return targets;
		}

		// The angle step between neighbouring points; for example, 4 points give 90 degrees, so
		// angles 0, 90, 180 and 270.
		double inc = Math.toRadians((360d / points));
		double yaw = 0;
		double pitch = 0;

		AbstractLocation casterLoc = null;
		// In relative mode the ring is later turned to follow the caster's own yaw and pitch.
		if (relative) {
			casterLoc = data.getCaster().getEntity().getLocation();
			yaw = Math.toRadians(casterLoc.getYaw());
			pitch = Math.toRadians(casterLoc.getPitch());
		}

			// Rotation placeholders are only read when rotation is on.
			double xRotationVal = rotate ? this.xRotation.get(data) : 0;
			double yRotationVal = rotate ? this.yRotation.get(data) : 0;
			double zRotationVal = rotate ? this.zRotation.get(data) : 0;

			double xOffsetVal = this.xOffset.get(data);
			double yOffsetVal = this.yOffset.get(data);
			double zOffsetVal = this.zOffset.get(data);

			for (int i = 0; i < points; i++) {
				double angle = i * inc;
				// The point lies flat in the X/Z plane; with radius 5 and 4 points this gives
				// (5,0,0), (0,0,5), (-5,0,0) and (0,0,-5).
				AbstractVector v = new AbstractVector(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
				if (rotate) {
					v = VectorUtils.rotateVector(v, xRotationVal, yRotationVal, zRotationVal);
				}
				if (relative) {
				    // The caster's facing is applied after the fixed rotation, so the configured
				    // tilt is relative to where the caster looks.
				    v = VectorUtils.rotateVector(v, casterLoc.getYaw(), casterLoc.getPitch());
				}
				// Each point starts from a clone of the centre, moved first by the offset and then
				// by the ring vector.
				targets.add(center.clone().add(xOffsetVal, yOffsetVal, zOffsetVal).add(v));
			}

		return targets;
	}
}
