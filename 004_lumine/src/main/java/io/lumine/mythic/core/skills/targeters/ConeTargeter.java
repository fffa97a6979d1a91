/*
 * Produces target locations in a cone in front of the caster, either by random sampling or as
 * exact rings. getLocations starts at the caster location raised by yoffset and applies an
 * optional rotation to the facing. It then flattens the facing to the horizontal plane and
 * converts the angle to a squared cosine. Random mode keeps sampled points whose horizontal offset
 * lies within that angle of the facing, and exact mode delegates to generateExactConeCircles.
 * Neither path passes locations through mutate.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderAngle;
import io.lumine.mythic.bukkit.utils.numbers.AngleUnit;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.RandomUtil;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

@MythicTargeter(author = "Corvane", name = "cone", aliases = {}, description = "Targets random points in a cone in front of the caster")
public class ConeTargeter extends ILocationSelector {
	
	protected PlaceholderAngle angle;
	protected double range;
	protected int points;
	protected int minPoints;
	protected int slices;
	protected double rotation;
	protected double yOffset;
	protected boolean exact;
	protected int lines = 4;
	protected double cos;
	protected double cosSq;
	public ConeTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);

		// Set angle
		angle = mlc.getPlaceholderAngle(new String[] { "angle", "a" }, AngleUnit.DEGREES, "90d");
		range = mlc.getDouble(new String[] { "range", "r" }, 16);
		points = mlc.getInteger(new String[] { "points", "p" }, 144);
		minPoints = mlc.getInteger(new String[] { "minpoints", "mp" }, 1);
		// Slices default to the range rounded down, so the default range of 16 gives 16 rings in
		// exact mode, and a range under 1 gives none.
		slices = mlc.getInteger(new String[] { "slices", "s" }, Numbers.floor(range));
		rotation = mlc.getDouble(new String[] { "rotation", "rot" }, 0);
		yOffset = mlc.getDouble(new String[] { "yoffset", "yo", "y" }, 0f);
		exact = mlc.getBoolean(new String[] { "exact", "e" }, false);
	}
	
	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		
		Collection<AbstractLocation> targets = new ArrayList<>();
		AbstractLocation sourceLocation = data.getCaster().getLocation().add(0, yOffset, 0);
		AbstractVector dir = sourceLocation.getDirection();
		if(rotation != 0)
			dir.rotate((float)(rotation));
		// Dropping Y makes the cone horizontal; a caster looking straight up or down leaves a zero
		// vector, which is not normalised.
		dir.setY(0);
		if (dir.lengthSquared() > 0)
			dir.normalize();
		
		double angle = this.angle.get(data).getDegrees();
		// The angle is the largest deviation from the facing: 60 degrees gives cosSq 0.25, and a
		// point 45 degrees off has value 0.5, so it is kept.
		double cosSq = Math.pow(Math.cos(angle * Math.PI / 180), 2);

		if (exact) {
			targets.addAll(generateExactConeCircles(sourceLocation, dir, angle));
		} else {
			for (int i = 0; i < this.points; i++) {
				final AbstractVector vector1 = RandomUtil.getRandomVector().multiply(Numbers.randomDouble() * this.range);
				final AbstractLocation location = sourceLocation.clone().add(vector1);
				// Only the horizontal offset enters the angle test, so a sample's height never
				// rejects it.
				final AbstractVector relative = location.clone().subtract(sourceLocation).toVector().setY(0);
				final double dot = relative.getX() * dir.getX() + relative.getY() * dir.getY() + relative.getZ() * dir.getZ();
				final double value = dot * dot / relative.lengthSquared();
				if (angle < 180 && dot > 0D && value >= cosSq) {
					targets.add(location);
				} else if ((angle >= 180 && (dot > 0D || dot <= cosSq))
						|| (angle > 90 && angle < 180 && (dot >= 0D || value <= cosSq))) {
					// Above 90 degrees every point in front is inside, and one behind while its
					// squared cosine is at most cos².
					targets.add(location);
				}
			}
		}

		return targets;
	}
	private Collection<AbstractLocation> generateExactConeCircles(AbstractLocation center, AbstractVector direction, double angle) {
		Set<AbstractLocation> outlinePoints = new HashSet<>();
		for (int i = 0; i < slices; i++) {
			// A single slice sits at full range; with more slices,
			// fraction runs from 0 at the tip to 1 at full range.
			double fraction = slices > 1 ? (double)i / (slices - 1) : 1;
			double currentRange = range * fraction;
			// The ring angle also grows with fraction, so the opening widens from 0 at the tip to
			// the full angle at the far end.
			double currentAngle = Math.toRadians(angle) * fraction;

			// Interpolate the point count between slices to avoid sudden jumps
			int currentPoints = minPoints + (int)((points - minPoints) * fraction);

			for (int j = 0; j < currentPoints; j++) {
				double angleIncrement = 2 * Math.PI / currentPoints;
				double x = currentRange * Math.cos(j * angleIncrement) * Math.sin(currentAngle);
				double z = currentRange * Math.sin(j * angleIncrement) * Math.sin(currentAngle);
				double y = currentRange * Math.cos(currentAngle);
				
				AbstractVector circlePoint = new AbstractVector(x, y, z);
				circlePoint.rotate(direction);

				// The set merges equal points, such as the copies at the tip where currentRange is
				// 0.
				outlinePoints.add(center.clone().add(circlePoint));
			}
		}

		return outlinePoints;
	}
}
