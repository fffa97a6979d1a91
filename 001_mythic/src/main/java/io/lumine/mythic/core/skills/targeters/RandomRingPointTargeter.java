/*
 * Builds a ring of evenly spaced points around the caster and returns a random subset of them. The
 * constructor reads every setting as a placeholder and decides once whether any rotation is
 * configured. At cast time, getLocations takes the caster entity's location as the centre and
 * hands it to addRingPoints, which resolves the placeholders and produces the candidate points.
 * With rotation, the ring is offset, rotated with VectorUtils and placed around the offset origin.
 * Without rotation, the ring sits at the centre's height and each point passes through the
 * inherited mutate. The candidates are then shuffled and the first amount of them are kept.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.VectorUtils;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@MythicTargeter(
	name = "randomRingPoint",
	aliases = {},
	author = "ExampleAuthor",
	description = "Targets random points in a ring around the caster"
	)
public class RandomRingPointTargeter extends ILocationSelector {

	private PlaceholderDouble radius;
	private PlaceholderInt pPoints;
	// Number of ring points returned per cast; it is capped by the number of generated points.
	private PlaceholderInt amount;

	// Fixed at construction; it selects which branch of addRingPoints builds the ring.
	protected boolean rotate = false;

	protected PlaceholderDouble xRotation;
	protected PlaceholderDouble yRotation;
	protected PlaceholderDouble zRotation;

	protected PlaceholderDouble xOffset;
	protected PlaceholderDouble yOffset;
	protected PlaceholderDouble zOffset;

	public RandomRingPointTargeter(SkillExecutor manager, MythicLineConfig config) {
		super(manager, config);

		this.amount = PlaceholderInt.of(config.getString(new String[] {"amount", "a"}, "1"));
		this.radius = PlaceholderDouble.of(config.getString(new String[] {"radius", "r"}, "5"));
		this.pPoints = PlaceholderInt.of(config.getString(new String[] {"points", "p"}, "10"));
		this.xRotation = config.getPlaceholderDouble(new String[]{"rotationx", "rotx", "rx"}, 0);
		this.yRotation = config.getPlaceholderDouble(new String[]{"rotationy", "roty", "ry"}, 0);
		this.zRotation = config.getPlaceholderDouble(new String[]{"rotationz", "rotz", "rz"}, 0);

		this.xOffset = config.getPlaceholderDouble(new String[]{"offsetx", "offx", "ox"}, 0);
		this.yOffset = config.getPlaceholderDouble(new String[]{"offsety", "offy", "oy"}, 0);
		this.zOffset = config.getPlaceholderDouble(new String[]{"offsetz", "offz", "oz"}, 0);

		// See if we have rotation. If we do, we will need to handle things differently
		if (xRotation.isStaticallyEqualTo(0) && yRotation.isStaticallyEqualTo(0) && zRotation.isStaticallyEqualTo(0)) {
			// The per-cast rotation values are only read later, in addRingPoints, when this flag
			// is true.
			this.rotate = false;
		} else {
			this.rotate = true;
		}
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		SkillCaster caster = data.getCaster();

		final Collection<AbstractLocation> targets = Lists.newArrayList();
		final AbstractLocation center = caster.getEntity().getLocation();

		// addRingPoints appends into targets itself, so its return value is not needed here.
		addRingPoints(data, center, targets);
		return targets;
	}

	// Fills and returns the same targets collection it is given; placeholders are resolved once
	// per call.
	protected Collection<AbstractLocation> addRingPoints(SkillMetadata data, AbstractLocation center, Collection<AbstractLocation> targets) {

		final int amount = this.amount.get(data);
		final int points = this.pPoints.get(data);
		final double radius = this.radius.get(data);
		// Zero or negative point counts add nothing and return before the angle step would divide
		// by the count.
		if (points < 1) {
			return targets;
		}

		List<AbstractLocation> possible = Lists.newArrayList();

		if (this.rotate) {
			double xRotation = this.xRotation.get(data);
			double yRotation = this.yRotation.get(data);
			double zRotation = this.zRotation.get(data);

			// Offsets are read only in the rotated branch; the unrotated branch does not apply
			// them here.
			double xOffset = this.xOffset.get(data);
			double yOffset = this.yOffset.get(data);
			double zOffset = this.zOffset.get(data);

			AbstractLocation origin = center.clone().add(xOffset, yOffset, zOffset);
			double x = origin.getX();
			double y = origin.getY();
			double z = origin.getZ();
			AbstractWorld world = origin.getWorld();

			// Angle step in radians; for example points=4 gives π/2, so the angles are 0, π/2, π
			// and 3π/2.
			double inc = (2 * Math.PI) / points;
			for(int i = 0; i < points; ++i) {
				double angle = i * inc;
				AbstractVector v = new AbstractVector(0, 0, 0);
				// Before rotation the ring lies flat in the XZ plane; with radius 5 the point at
				// angle 0 is the vector (5, 0, 0).
				v.setX(Math.cos(angle) * radius);
				v.setZ(Math.sin(angle) * radius);
				v = VectorUtils.rotateVector(v, xRotation, yRotation, zRotation);
				possible.add(origin.clone().add(v));
			}
		} else {
			double baseX = center.getX();
			double y = center.getY();
			double baseZ = center.getZ();
			AbstractWorld world = center.getWorld();

			// Angle step in degrees, held as a float; for example points=10 gives 36°, so the
			// angles are 0, 36, … 324.
			float inc = 360f/points;
			for(int n = 0; n < points; ++n) {
				double i = n * (double) inc;
				double angle = (i * Math.PI / 180);
				double x = baseX + (radius * Math.cos(angle));
				double z = baseZ + (radius * Math.sin(angle));
				// Every unrotated point keeps the centre's Y, so the ring is horizontal at the
				// caster's height.
				AbstractLocation location = MythicBukkit.inst().getBootstrap().newLocation(world, x, y, z);
				location = mutate(data, location);
				possible.add(location);
			}
		}

		// Shuffling and then taking a prefix picks distinct points; for example amount=3 with
		// points=10 yields 3 different ring positions.
		Collections.shuffle(possible);
		// Stops at whichever comes first, amount or the list size; amount ≤ 0 adds nothing.
		for(int i = 0; i < amount && i < possible.size(); ++i) targets.add(possible.get(i));

		return targets;
	}
}
