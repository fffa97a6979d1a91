/*
 * Draws a line of particles from a start point toward a target, bent by three exp4j equations that
 * give per-axis offsets at each step. Both cast methods resolve the audience and call
 * playParticleLineEffect. That method fixes the start and end, caps the length at maxDistance,
 * spaces the particles evenly and evaluates the equations once per particle, with t running from 0
 * toward 1. The equations are placeholder strings resolved per cast, while the offsets, spacing
 * and cap are read once when the mechanic is built.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.MythicUtil;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import java.io.File;
import java.util.Collection;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

@MythicMechanic(
	author="Author",
	name="effect:particlelineequation",
	aliases= {"particlelineequation", "particlelineeq" }
)
public class ParticleLineEquationEffect extends ParticleEffect implements ITargetedEntitySkill, ITargetedLocationSkill {

	// This is the requested spacing: the count is distance/distanceBetween rounded, and the step
	// is stretched so the count fits the distance.
	protected float distanceBetween;
	protected float startYOffset;
	protected float targetYOffset;
	protected boolean fromOrigin;
	protected PlaceholderString equationX, equationY, equationZ;
	// Caps only the drawn length: past it the line still aims at the target but stops short of it.
	protected double maxDistance;

	public ParticleLineEquationEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		threadSafetyLevel = ThreadSafetyLevel.ASYNC_ONLY; 

		// These are plain values read once here, unlike the placeholder equations, so they cannot
		// vary per cast.
		startYOffset = mlc.getFloat(new String[]{"startyoffset", "syo", "ystartoffset", "ys"}, 0);
		targetYOffset = mlc.getFloat(new String[] {"targetyoffset", "tyo", "ytargetoffset", "yt"}, 0);
		distanceBetween = mlc.getFloat(new String[]{"distancebetween", "db"}, 1);
		fromOrigin = mlc.getBoolean(new String[] {"fromorigin", "fo"}, false);
		equationX = mlc.getPlaceholderString(new String[]{"equationx", "eqx"}, "0");
		equationY = mlc.getPlaceholderString(new String[]{"equationy", "eqy"}, "0");
		equationZ = mlc.getPlaceholderString(new String[]{"equationz", "eqz"}, "0");
		maxDistance = mlc.getDouble(new String[]{"maxdistance", "md"}, 256);
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		Collection<AbstractPlayer> audience = this.audience.get(data, null);
		this.playParticleLineEffect(data, target, audience);
		return SkillResult.SUCCESS;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		Collection<AbstractPlayer> audience = this.audience.get(data, target);
		this.playParticleLineEffect(data, target.getLocation(), audience);
		return SkillResult.SUCCESS;
	}

	protected void playParticleLineEffect(SkillMetadata data, AbstractLocation target, Collection<AbstractPlayer> audience) {
		final SkillCaster caster = data.getCaster();
		AbstractLocation origin = data.getOrigin();
		AbstractLocation targetLocation = target.clone().add(0, targetYOffset, 0);
		// The eye location ignores startYOffset. fromOrigin adds the offset to a clone, so the
		// metadata's origin stays where it was.
		AbstractLocation startLocation = fromOrigin ? origin.clone().add(0, startYOffset, 0) : (useEyeLocation ? caster.getEntity().getEyeLocation() : caster.getEntity().getLocation().add(0, startYOffset, 0));

		if (this.setYaw) startLocation.setYaw(this.yaw);
		if (this.setPitch) startLocation.setPitch(this.pitch);

		// Forward and then side offsets move only the start, after yaw and pitch are set; the
		// target is unaffected.
		if (this.startForwardOffset != 0) startLocation = MythicUtil.move(this.faulty, startLocation, this.startForwardOffset, 0, 0);

		if (startSideOffset.get(data) != 0) startLocation = MythicUtil.move(this.faulty, startLocation, 0, 0, startSideOffset.get(data));

		double distance;
		// Only the length is clamped, so a far target gets a line maxDistance long pointing its
		// way.
		if ((distance = startLocation.distance(targetLocation)) > maxDistance) distance = maxDistance;

		AbstractVector direction = targetLocation.toVector().subtract(startLocation.toVector()).normalize();

		// Distance 10.4 with distanceBetween 1 gives 10 particles and a step of 1.04. Under half
		// of distanceBetween the count rounds to 0, the step is not finite, and the loop draws
		// nothing.
		int totalParticles = (int) Math.round(distance / distanceBetween);
		double step = distance / totalParticles;

		// Each equation gives an offset from the line, based on t (progress along the line) and the total distance
		String equationX = this.equationX.get(data);
		// Operators and Functions add to exp4j's built-ins. distance is bound once here because it
		// is the same for every particle.
		Expression expressionX = new ExpressionBuilder(equationX)
				.operator(Operators.operators)
				.functions(Functions.functions)
				.variables("t", "distance").build().setVariable("distance", distance);

		String equationY = this.equationY.get(data);
		Expression expressionY = new ExpressionBuilder(equationY)
				.operator(Operators.operators)
				.functions(Functions.functions)
				.variables("t", "distance").build().setVariable("distance", distance);

		String equationZ = this.equationZ.get(data);
		Expression expressionZ = new ExpressionBuilder(equationZ)
				.operator(Operators.operators)
				.functions(Functions.functions)
				.variables("t", "distance").build().setVariable("distance", distance);

		for(int i = 0; i < totalParticles; ++i) {
			// t equals i/totalParticles, so for 10 particles it runs 0, 0.1, up to 0.9 and never
			// reaches 1. The last particle lands one step short of the end.
			double t = step * i / distance;

			// Set the variables in the equations
			expressionX.setVariable("t", t);
			expressionY.setVariable("t", t);
			expressionZ.setVariable("t", t);

			double offsetX = expressionX.evaluate();
			double offsetY = expressionY.evaluate();
			double offsetZ = expressionZ.evaluate();

			// Offsets are added on world axes, not relative to the line, so eqy=sin(t*6.28) waves
			// vertically whichever way the line points.
			AbstractLocation particleLocation = startLocation.clone().add(direction.clone().multiply(step * i)).add(offsetX, offsetY, offsetZ);

			this.playParticleEffect(data, particleLocation, audience);
		}
	}
}
