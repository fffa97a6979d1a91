/*
 * Draws a row of particle rings along the line from the caster, or from the skill origin, to a
 * target entity or location. Both cast entry points resolve the audience and call
 * playParticleLineEffect. That method builds the start point, clamps the length and steps a ring
 * center along the line at fixed spacing. At each center it draws a circle of ringPoints particles
 * in the plane across the line, using the inherited playParticleEffect.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.MythicUtil;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;

@MythicMechanic(author = "Mechanic Author", name = "effect:particlelinering", aliases = { "particlelinering", "particleringline" })
public class ParticleLineRingEffect extends ParticleEffect implements ITargetedEntitySkill, ITargetedLocationSkill {

	protected PlaceholderFloat distanceBetween;

	protected PlaceholderFloat startYOffset;

	protected PlaceholderFloat targetYOffset;

	protected boolean fromOrigin;

	// ringPoints is read as a plain integer when the skill loads, while ringRadius is resolved on
	// each cast.
	protected int ringPoints;
	protected PlaceholderDouble ringRadius;

	protected PlaceholderDouble maxDistance;

	public ParticleLineRingEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.ASYNC_ONLY;

		this.startYOffset = mlc.getPlaceholderFloat(new String[] { "startyoffset", "syo", "ystartoffset", "ys" }, 0.0F);
		this.targetYOffset = mlc.getPlaceholderFloat(new String[] { "targetyoffset", "tyo", "ytargetoffset", "yt" }, 0.0F);
		this.distanceBetween = mlc.getPlaceholderFloat(new String[] { "distancebetween", "db" }, 1.0F);
		this.fromOrigin = mlc.getBoolean(new String[] { "fromorigin", "fo" }, false);

		this.ringPoints = mlc.getInteger(new String[] { "ringpoints", "rp" }, 16);
		this.ringRadius = mlc.getPlaceholderDouble(new String[] { "ringradius", "rr" }, 0.5D);

		this.maxDistance = mlc.getPlaceholderDouble(new String[] { "maxdistance", "md" }, 256.0D);
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		final Collection<AbstractPlayer> audience = this.audience.get(data, null);
		playParticleLineEffect(data, target, audience);
		return SkillResult.SUCCESS;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		final Collection<AbstractPlayer> audience = this.audience.get(data, target);
		playParticleLineEffect(data, target.getLocation(), audience);
		return SkillResult.SUCCESS;
	}

	protected void playParticleLineEffect(SkillMetadata data, AbstractLocation target, Collection<AbstractPlayer> audience) {

		final SkillCaster caster = data.getCaster();
		final AbstractLocation origin = data.getOrigin();

		// Cloned before adding, so the caller's target location stays unchanged.
		AbstractLocation targetLocation = target.clone().add(0, targetYOffset.get(data), 0);
		AbstractLocation startLocation;
		// fromOrigin wins, then the eye location, which takes no startYOffset, then the caster's
		// location raised by startYOffset.
		if (fromOrigin)
			startLocation = origin.clone().add(0, startYOffset.get(data), 0);
		else if (useEyeLocation)
			startLocation = caster.getEntity().getEyeLocation();
		else
			startLocation = caster.getEntity().getLocation().add(0, startYOffset.get(data), 0);

		if (setYaw)
			startLocation.setYaw(yaw);

		if (setPitch)
			startLocation.setPitch(pitch);

		if (startForwardOffset != 0)
			startLocation = MythicUtil.move(faulty, startLocation, startForwardOffset, 0, 0);

		if (startSideOffset.get(data) != 0)
			startLocation = MythicUtil.move(faulty, startLocation, 0, 0, startSideOffset.get(data));

		// These two values are resolved only after the start point has been built.
		final double maxDist = this.maxDistance.get(data);
		final float distBetween = this.distanceBetween.get(data);

		double distance = startLocation.distance(targetLocation);
		if (distance > maxDist)
			distance = maxDist;

		// Example: distance 10 with distanceBetween 1 gives 9 rings at 1 through 9 along the line,
		// with none at either end. A distance of 1 or less at that spacing gives 0, and nothing is
		// drawn.
		final int pointCount = (int) Math.ceil(distance / distBetween) - 1;
		if (pointCount <= 0) return;

		// direction is exactly one spacing long, so each add below moves the ring center by
		// distanceBetween.
		final AbstractVector direction = targetLocation.toVector().subtract(startLocation.toVector()).normalize().multiply(distBetween);

		// A single mutable center, advanced in place before each ring, starting at the start point
		// raised by the inherited yOffset.
		AbstractLocation ringCenter = startLocation.clone().add(0, yOffset.get(data), 0);
		final double radius = this.ringRadius.get(data);
		for (int i = 0; i < pointCount; i++) {
			ringCenter.add(direction);

			AbstractVector up;
			// For a near-vertical line the X axis replaces world up, which avoids a near-zero
			// cross product.
			if (Math.abs(direction.clone().normalize().getY()) < 0.99) {
				up = new AbstractVector(0, 1, 0);
			} else {
				up = new AbstractVector(1, 0, 0);
			}

			AbstractVector side = direction.clone().crossProduct(up).normalize();
			// Recomputing up as direction × side makes both axes perpendicular to the line, so
			// each ring lies flat across it even on a slope.
			up = direction.clone().crossProduct(side).normalize();

			for (int j = 0; j < ringPoints; j++) {
				// Points are evenly spaced: the default of 16 puts them 22.5 degrees apart. A
				// ringPoints of 0 or less draws nothing.
				final double angle = (2 * Math.PI * j) / ringPoints;
				final double xOffset = radius * Math.cos(angle);
				final double zOffset = radius * Math.sin(angle);

				final AbstractVector offset = side.clone().multiply(xOffset).add(up.clone().multiply(zOffset));
				final AbstractLocation particleLocation = ringCenter.clone().add(offset);

				playParticleEffect(data, particleLocation, audience);
			}

		}
	}
}
