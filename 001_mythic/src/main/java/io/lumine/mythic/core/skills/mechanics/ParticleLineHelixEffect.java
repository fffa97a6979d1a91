/*
 * Draws a helix of particles along the line from the caster, or from the skill origin, to a target
 * entity or location. Both cast entry points resolve the audience and hand off to
 * playParticleLineEffect. That method resolves every placeholder once per cast, builds the start
 * point and clamps the length to maxDistance. It then walks the line, placing one particle per
 * step while the angle around the line advances. Each particle goes through the inherited
 * playParticleEffect.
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

/**
 * Registered under the listed name and aliases. The constructor reads each option once per
 * configured skill line, while the placeholder options are resolved again on every cast.
 */
@MythicMechanic(author = "Mechanic Author", name = "effect:particlelinehelix", aliases = { "particlelinehelix", "particlehelixline" })
public class ParticleLineHelixEffect extends ParticleEffect implements ITargetedEntitySkill, ITargetedLocationSkill {

	// Spacing that sets the density of the helix: particles per turn is helixLength divided by
	// this value, which defaults to 1.
	protected PlaceholderFloat distanceBetween;

	protected PlaceholderFloat startYOffset;

	protected PlaceholderFloat targetYOffset;

	protected boolean fromOrigin;

	// helixLength is the distance along the line covered by one full turn. helixRadius is how far
	// each particle sits from the line. helixRotation is a starting angle in degrees added to
	// every particle's angle.
	protected PlaceholderDouble helixLength;
	protected PlaceholderDouble helixRadius;
	protected PlaceholderDouble helixRotation;

	// Caps the drawn length: the line still points at the target, but it stops after this
	// distance.
	protected PlaceholderDouble maxDistance;

	public ParticleLineHelixEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.ASYNC_ONLY;

		this.startYOffset = mlc.getPlaceholderFloat(new String[] { "startyoffset", "syo", "ystartoffset", "ys" }, 0f);
		this.targetYOffset = mlc.getPlaceholderFloat(new String[] { "targetyoffset", "tyo", "ytargetoffset", "yt" }, 0f);
		this.distanceBetween = mlc.getPlaceholderFloat(new String[] { "distancebetween", "db" }, 1f);
		this.fromOrigin = mlc.getBoolean(new String[] { "fromorigin", "fo" }, false);

		this.helixLength = mlc.getPlaceholderDouble(new String[] { "helixlength", "hl" }, 2.0D);
		this.helixRadius = mlc.getPlaceholderDouble(new String[] { "helixradius", "hr" }, 1.0D);
		this.helixRotation = mlc.getPlaceholderDouble(new String[] { "helixrotation", "rot" }, 0.0D);

		this.maxDistance = mlc.getPlaceholderDouble(new String[] { "maxdistance", "md" }, 256.0D);
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		// Location casts pass no entity when resolving the audience, whereas castAtEntity passes
		// its target.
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

		final float startYOffset = this.startYOffset.get(data);
		final float targetYOffset = this.targetYOffset.get(data);
		final float distanceBetween = this.distanceBetween.get(data);

		final double helixLength = this.helixLength.get(data);
		final double helixRadius = this.helixRadius.get(data);
		final double helixRotation = this.helixRotation.get(data);

		final double maxDistance = this.maxDistance.get(data);

		// Cloned before adding, so the caller's target location is not shifted.
		AbstractLocation targetLocation = target.clone().add(0, targetYOffset, 0);
		AbstractLocation startLocation;
		// Start point priority: fromOrigin wins, then the caster's eye location, which ignores
		// startYOffset, then the caster's location plus startYOffset.
		if (fromOrigin)
			startLocation = origin.clone().add(0, startYOffset, 0);
		else if (useEyeLocation)
			startLocation = caster.getEntity().getEyeLocation();
		else
			startLocation = caster.getEntity().getLocation().add(0, startYOffset, 0);

		// Yaw and pitch are set before the forward and side offsets, so those moves are applied to
		// the adjusted location.
		if (setYaw)
			startLocation.setYaw(yaw);

		if (setPitch)
			startLocation.setPitch(pitch);

		if (startForwardOffset != 0)
			startLocation = MythicUtil.move(faulty, startLocation, startForwardOffset, 0, 0);

		if (startSideOffset.get(data) != 0)
			startLocation = MythicUtil.move(faulty, startLocation, 0, 0, startSideOffset.get(data));

		double distance = startLocation.distance(targetLocation);
		if (distance > maxDistance)
			distance = maxDistance;

		final AbstractVector direction = targetLocation.toVector().subtract(startLocation.toVector()).normalize();

		// Example: distance 10, helixLength 2 and distanceBetween 1 give 5 turns, 2 particles per
		// turn, 10 particles and a step of 1 along the line. A total of 0 makes step non-finite,
		// but the loop then never runs.
		final double totalRevolutions = distance / helixLength;
		final double particlesPerRevolution = helixLength / distanceBetween;
		final int totalParticles = (int) Math.round(particlesPerRevolution * totalRevolutions);
		final double step = distance / totalParticles;

		AbstractVector up;
		// When the line is almost vertical, crossing it with world up would give a near-zero
		// vector, so the X axis is used as the reference instead.
		if (Math.abs(direction.getY()) < 0.99) {
			up = new AbstractVector(0, 1, 0);
		} else {
			up = new AbstractVector(1, 0, 0);
		}

		// side is perpendicular to both the line and up, and the helix circle is drawn in the
		// plane of side and up.
		AbstractVector side = direction.crossProduct(up).normalize();

		final double helixRotationRadians = Math.toRadians(helixRotation);

		for (int i = 0; i < totalParticles; i++) {
			// The angle advances by 2π/particlesPerRevolution per particle, so a full turn spans
			// helixLength along the line. The configured rotation shifts every particle by the
			// same amount.
			final double angle = (2 * Math.PI * i) / particlesPerRevolution + helixRotationRadians;
			final double xOffset = helixRadius * Math.cos(angle);
			final double zOffset = helixRadius * Math.sin(angle);

			final AbstractVector offset = side.clone().multiply(xOffset).add(up.clone().multiply(zOffset));
			// Particle i sits step*i along the line, so the first particle is at the start and the
			// last is one step short of the clamped end.
			final AbstractLocation particleLocation = startLocation.clone().add(direction.clone().multiply(step * i)).add(offset);

			playParticleEffect(data, particleLocation, audience);

		}
	}

}
