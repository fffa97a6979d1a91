/*
 * Places evenly spaced points on a circle of the given radius around a center, by default the
 * skill origin. Which branch runs depends on a flag set once in the constructor from the rotation
 * options. On the rotated branch, each point is built as a horizontal vector, turned by the
 * configured rotations, optionally turned again by the caster's yaw and pitch, and added to the
 * offset center. On the flat branch, points are computed at the center's height and each one
 * passes through mutate. The offset and relative options are read only on the rotated branch.
 * addRingPoints appends to a collection supplied by the caller, so subclasses can reuse it with
 * other centers.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.VectorUtils;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;

@MythicTargeter(
	author = "Phil",
	name = "ringAroundOrigin",
	aliases = { "ringOrigin", "RAO" },
	description = "Targets points in a ring around the skill origin"
)
public class RingAroundOriginTargeter extends ILocationSelector {

	private PlaceholderDouble radius;
	private PlaceholderInt pPoints;

	protected boolean rotate, relative;
	protected PlaceholderDouble xRotation, yRotation, zRotation;
	protected PlaceholderDouble xOffset, yOffset, zOffset;

	public RingAroundOriginTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);

		this.radius = PlaceholderDouble.of(mlc.getString(new String[]{"radius", "r"}, "5"));
		this.pPoints = PlaceholderInt.of(mlc.getString(new String[]{"points", "p"}, "10"));
		this.xRotation = mlc.getPlaceholderDouble(new String[]{"rotationx", "rotx", "rx"}, 0);
		this.yRotation = mlc.getPlaceholderDouble(new String[]{"rotationy", "roty", "ry"}, 0);
		this.zRotation = mlc.getPlaceholderDouble(new String[]{"rotationz", "rotz", "rz"}, 0);
		this.xOffset = mlc.getPlaceholderDouble(new String[]{"offsetx", "offx", "ox"}, 0);
		this.yOffset = mlc.getPlaceholderDouble(new String[]{"offsety", "offy", "oy"}, 0);
		this.zOffset = mlc.getPlaceholderDouble(new String[]{"offsetz", "offz", "oz"}, 0);
		this.relative = mlc.getBoolean(new String[]{"relative"}, false);

		// The flag is fixed here from the configured rotation placeholders, so the branch taken
		// never changes between calls.
		rotate = !this.xRotation.isStaticallyEqualTo(0.0) || !this.yRotation.isStaticallyEqualTo(0.0) || !this.zRotation.isStaticallyEqualTo(0.0);
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		Collection<AbstractLocation> targets = Lists.newArrayList();
		AbstractLocation center = data.getOrigin();

		addRingPoints(data, center, targets);

		return targets;
	}

	protected Collection<AbstractLocation> addRingPoints(SkillMetadata data, AbstractLocation center, Collection<AbstractLocation> targets) {
		int points = pPoints.get(data);
		double radius = this.radius.get(data);

		// Zero or negative point counts return the collection untouched.
		if (points < 1)
			return targets;

		if (rotate) {
			double xRotation = this.xRotation.get(data), yRotation = this.yRotation.get(data), zRotation = this.zRotation.get(data);
			double xOffset = this.xOffset.get(data), yOffset = this.yOffset.get(data), zOffset = this.zOffset.get(data);

			AbstractLocation c = center.clone().add(xOffset, yOffset, zOffset);
			// The step is in radians; with points = 4 the vectors are (r,0), (0,r), (−r,0), (0,−r)
			// in x and z before rotation.
			double inc = 2 * Math.PI / points;
			for (int i = 0; i < points; i++) {
				double angle = i * inc;

				AbstractVector v = new AbstractVector(0,0,0);
				v.setX(Math.cos(angle) * radius);
				v.setZ(Math.sin(angle) * radius);

				v = VectorUtils.rotateVector(v, xRotation, yRotation, zRotation);

				// Yaw and pitch are read from the caster's entity for every point, so the ring
				// follows where the caster faces at the time of this call.
				if (relative)
					v = VectorUtils.rotateVector(v, data.getCaster().getEntity().getLocation().getYaw(), data.getCaster().getEntity().getLocation().getPitch());

				targets.add(c.clone().add(v));
			}
		} else {
			// Y is fixed at the center's height, so this ring always lies flat.
			double baseX = center.getX(), y = center.getY(), baseZ = center.getZ();
			AbstractWorld world = center.getWorld();
			// A float step in degrees is multiplied by the point index, so the loop emits exactly
			// the requested count; 7 points gives a step of about 51.43.
			float inc = 360f / points;

			for(int i = 0; i < points; i++){
				double angle = i * (double) inc * Math.PI / 180;
				double x = baseX + radius * Math.cos(angle);
				double z = baseZ + radius * Math.sin(angle);

				// Each point is created in the center's world through the bootstrap and then
				// passed to mutate before it is stored.
				AbstractLocation point = MythicBukkit.inst().getBootstrap().newLocation(world, x, y, z);
				point = mutate(data, point);
				targets.add(point);
			}
		}

		return targets;
	}
}
