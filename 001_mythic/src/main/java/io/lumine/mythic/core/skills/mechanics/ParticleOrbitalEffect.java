/*
 * Animates particles circling a target entity or location over time. Each cast creates an
 * Animator, which schedules itself as a repeating async task. Each run places one particle on a
 * circle around the target and then advances the angle. The circle starts flat in X and Z, is
 * tilted by the fixed rotation options, is optionally spun further by per-step angular velocities,
 * and is shifted by the offset options. The task ends once runs times interval reaches the tick
 * total, or sooner if the caster's entity is dead.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.VectorUtils;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;
import java.util.Optional;

@MythicMechanic(author = "Mechanic Author", name = "effect:particleorbital", aliases = { "e:particleorbital",
		"particleorbital", "effect:particlecircle", "particlecircle", "e:particlecricle" })
public class ParticleOrbitalEffect extends ParticleEffect implements ITargetedEntitySkill, ITargetedLocationSkill {

	// Per-cast state: either an entity to follow or a fixed location, the step that sets the
	// angle, and the run count that ends the task.
	private class Animator implements Runnable {
		private SkillMetadata data;

		private Optional<AbstractEntity> entity = Optional.empty();
		private Optional<AbstractLocation> location = Optional.empty();

		private int iteration = 0;
		private final int durationTicks;
		private final int interval;

		/**
		 * step sets the particle's angle and goes negative when reversed, while iteration only
		 * counts runs for the stop check.
		 */
		private int step = 0;

		private Task task;

		public Animator(SkillMetadata data, AbstractEntity entity) {
			this.data = data;
			this.entity = Optional.of(entity);
			// The interval is clamped to at least 1 tick because it is the repeat period.
			// Placeholders here resolve against the target entity, whereas the location
			// constructor resolves them without one. The task starts with no delay.
			this.interval = Math.max(1, ParticleOrbitalEffect.this.interval.get(data, entity).getTicks());
			this.durationTicks = ParticleOrbitalEffect.this.iterations.get(data, entity).getTicks();
			this.task = Schedulers.async().runRepeating(this, 0, interval);
		}

		public Animator(SkillMetadata data, AbstractLocation location) {
			this.data = data;
			this.location = Optional.of(location);
			this.interval = Math.max(1, ParticleOrbitalEffect.this.interval.get(data).getTicks());
			this.durationTicks = ParticleOrbitalEffect.this.iterations.get(data).getTicks();
			this.task = Schedulers.async().runRepeating(this, 0, interval);
		}

		/**
		 * An entity's location is re-read on each run, so the circle follows a moving target. A
		 * fixed location is cloned, so the offsets do not pile up on the stored location.
		 */
		public AbstractLocation getLocation() {
			if (entity.isPresent())
				return entity.get().getLocation().add(xOffset.get(data), yOffset.get(data), zOffset.get(data));

			return location.get().clone().add(xOffset.get(data), yOffset.get(data), zOffset.get(data));
		}

		@Override
		public void run() {
			// Stops the animation as soon as the caster's entity is dead.
			if (data.getCaster() != null && data.getCaster().getEntity().isDead()) {
				task.terminate();
				return;
			}

			final float radius = ParticleOrbitalEffect.this.radius.get(data);
			final AbstractLocation location = this.getLocation();

			// points and radius are resolved on every run. With 20 points, each step moves 18
			// degrees, so a full circle takes 20 runs.
			final double angleIncrement = 2 * Math.PI / points.get(data);
			final double angle = step * angleIncrement;

			AbstractVector offset = new AbstractVector();
			offset.setX(Math.cos(angle) * radius);
			offset.setZ(Math.sin(angle) * radius);

			// The fixed tilt is applied first. When rotate is set, an extra rotation follows that
			// grows with step, so the plane of the circle keeps turning during the animation.
			VectorUtils.rotateVector(offset, xRotation.get(data), yRotation.get(data), zRotation.get(data));
			if (rotate)
				VectorUtils.rotateVector(offset, angularVelocityX * step, angularVelocityY * step, angularVelocityZ * step);

			// getLocation returns a fresh copy, so adding the offset in place leaves the stored
			// target untouched.
			final AbstractLocation particleLocation = location.add(offset);
			final Collection<AbstractPlayer> audience = ParticleOrbitalEffect.this.audience.get(data, data.getCaster().getEntity());
			playParticleEffect(data, particleLocation, audience);

			if (reversed)
				step--;
			else
				step++;

			// Example: ticks 100 with interval 10 stops after the tenth run. A ticks value at or
			// below the interval stops after the first run.
			if (++this.iteration * interval >= durationTicks)
				task.terminate();
		}
	}

	protected PlaceholderFloat radius;
	protected PlaceholderInt points;

	// iterations holds the total duration from the ticks option, defaulting to 100 ticks. interval
	// is the period between runs, defaulting to 10.
	protected PlaceholderDuration interval;
	protected PlaceholderDuration iterations;

	protected double velocity = 1.0d;
	protected boolean rotate = false;
	protected boolean reversed = false;

	protected PlaceholderDouble xRotation;
	protected PlaceholderDouble yRotation;
	protected PlaceholderDouble zRotation;

	protected double angularVelocityX = 0.015707963267948967d;
	protected double angularVelocityY = 0.018479956785822312d;
	protected double angularVelocityZ = 0.02026833970057931d;

	protected PlaceholderDouble xOffset;
	protected PlaceholderDouble yOffset;
	protected PlaceholderDouble zOffset;

	public ParticleOrbitalEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.ASYNC_ONLY;

		this.radius = mlc.getPlaceholderFloat(new String[] { "radius", "r" }, 4.0f);
		this.points = mlc.getPlaceholderInteger(new String[] { "points", "p" }, 20);

		this.iterations = mlc.getPlaceholderDuration(new String[] { "ticks", "t" }, DurationUnit.TICKS, "100");
		this.interval = mlc.getPlaceholderDuration(new String[] { "interval", "in", "i" }, DurationUnit.TICKS, "10");

		this.xRotation = mlc.getPlaceholderDouble(new String[] { "rotationx", "rotx", "rx" }, 0.0d);
		this.yRotation = mlc.getPlaceholderDouble(new String[] { "rotationy", "roty", "ry" }, 0.0d);
		this.zRotation = mlc.getPlaceholderDouble(new String[] { "rotationz", "rotz", "rz" }, 0.0d);

		this.xOffset = mlc.getPlaceholderDouble(new String[] { "offsetx", "offx", "ox" }, 0.0d);
		this.yOffset = mlc.getPlaceholderDouble(new String[] { "offsety", "offy", "oy" }, 0.0d);
		this.zOffset = mlc.getPlaceholderDouble(new String[] { "offsetz", "offz", "oz" }, 0.0d);

		// Each configured value v becomes PI/v per step. For example, v=200 gives about 0.0157 per
		// run, so larger values spin more slowly.
		angularVelocityX = mlc.getDouble(new String[] { "angularvelocityx", "avx", "vx" }, 0.0d);
		angularVelocityY = mlc.getDouble(new String[] { "angularvelocityy", "avy", "vy" }, 0.0d);
		angularVelocityZ = mlc.getDouble(new String[] { "angularvelocityz", "avz", "vz" }, 0.0d);

		// configured values are divisors of PI; zero disables rotation on that axis
		angularVelocityX = angularVelocityX == 0 ? 0 : Math.PI / angularVelocityX;
		angularVelocityY = angularVelocityY == 0 ? 0 : Math.PI / angularVelocityY;
		angularVelocityZ = angularVelocityZ == 0 ? 0 : Math.PI / angularVelocityZ;

		// rotate defaults to true only when at least one converted velocity is positive, and an
		// explicit setting overrides that.
		this.rotate = mlc.getBoolean(new String[] { "rotate" }, angularVelocityX > 0 || angularVelocityY > 0 || angularVelocityZ > 0);
		this.reversed = mlc.getBoolean(new String[] { "reversed", "reverse" }, false);
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		// The Animator schedules itself in its constructor, so the cast returns SUCCESS at once
		// while the animation keeps running.
		new Animator(data, target);
		return SkillResult.SUCCESS;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		new Animator(data, target);
		return SkillResult.SUCCESS;
	}

}
