/*
 * Applies a fear aura that pushes a living target horizontally along a heading on each tick and
 * turns it to face that heading. The tracker picks a heading when it is created and again after
 * each direction interval. The heading is random, or, while the caster is within the fear
 * distance, it points away from the caster with up to 45 degrees of random wobble. Each tick
 * scales the heading by the speed, keeps the target's own vertical velocity, and sets its yaw.
 * Players turn over a few ticks, while other entities turn at once. The aura ends when the entity
 * is gone or no longer living.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

/***
 * An aura that will make the target run around in a random direction
 */
@MythicMechanic(author = "SampleAuthor", version = "5.11", name = "fear", description = "Applies an aura that makes the target run around in fear", deprecated = true)
public class FearMechanic extends Aura implements ITargetedEntitySkill {

	/**
	 * Multiplier applied to the unit heading on each tick, default 0.35. A value of zero or less
	 * leaves the target unmoved and unrotated for that tick.
	 */
	private final PlaceholderFloat speed;
	/**
	 * Ticks between heading picks, default 20. It is clamped to at least 1 when read in
	 * pickNewDirection.
	 */
	private final PlaceholderDuration changeDirInterval;

	/**
	 * While the target is within this distance of its caster, it runs away
	 * from the caster (with some random wobble) instead of in a random direction
	 */
	private final PlaceholderFloat fearDistance;
	/**
	 * Ticks a player takes to turn toward a new heading, default 5. It is clamped to at least 1
	 * when read.
	 */
	private final PlaceholderDuration rotationTicks;

	public FearMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		this.auraGroup = Optional
				.ofNullable(mlc.getPlaceholderString(new String[] { "auragroup", "auratype", "group", "type", "g" }, "#fear"));
		this.speed = mlc.getPlaceholderFloat(new String[] { "speed", "s" }, 0.35f);
		this.changeDirInterval = mlc.getPlaceholderDuration(new String[] { "directionChangeInterval", "dirchange", "dci" }, DurationUnit.TICKS, "20");
		this.fearDistance = mlc.getPlaceholderFloat(new String[] { "feardistance", "fearrange", "fdist", "fd" }, 10f);
		this.rotationTicks = mlc.getPlaceholderDuration(new String[] { "rotationticks", "rotateticks", "rt" }, DurationUnit.TICKS, "5");

		// Fixed at one tick regardless of configuration, so the direction countdown and the player
		// turn steps count one per tick.
		this.interval = PlaceholderDuration.of("1", DurationUnit.TICKS);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Only living entities are accepted; anything else is rejected before a tracker is
		// created.
		if(!target.isLiving())
            return SkillResult.INVALID_TARGET;
		
        new FearMechanicTracker(target, data);
		return SkillResult.SUCCESS;
	}

	/***
	 * Handles updating the players position to move around in a random direction
	 */
	protected class FearMechanicTracker extends AuraTracker {

		private AbstractVector currentDirection;
		private int ticksUntilChange;
		private float startYaw;
		private float endYaw;
		private int rotationTicksRemaining;
		private int rotationTicksTotal;

		public FearMechanicTracker(AbstractEntity target, SkillMetadata data) {
			super(target, data);

			// Picks the first heading before start(), so currentDirection and the player turn
			// state exist before the first tick.
			pickNewDirection();

			start();
		}

		/***
		 * On the start of the aura, execute the start skill
		 */
		@Override
		public void auraStart() {
			executeAuraSkill(onStartSkill, skillMetadata);
		}

		/***
		 * Handles moving the player around in a random direction
		 */
		@Override
		public void auraTick() {
			if (!this.entity.isPresent() || !this.entity.get().isLiving()) {
				this.terminate();
				return;
			}

			AbstractEntity abstractEntity = this.entity.get();

			// The decrement happens after the comparison. With an interval of 20 the counter runs
			// from 20 down to 0 and the check fires only when it is already 0, so a new heading is
			// chosen on every 21st tick.
			if (ticksUntilChange-- <= 0 || currentDirection == null)
				pickNewDirection();

			float spd = FearMechanic.this.speed.get(skillMetadata, abstractEntity);
			if(spd <= 0) return;
			
			AbstractVector vel = currentDirection.clone().multiply(spd);
			vel.setY(abstractEntity.getVelocity().getY()); // Make sure mobs fall

			abstractEntity.setVelocity(vel);;

			if (currentDirection != null) {
				AbstractVector dirVec = currentDirection.clone();
				if (dirVec.lengthSquared() > 0) {
					dirVec.setY(0);
					if (dirVec.lengthSquared() > 0) {
						dirVec.normalize();
						// Converts the heading into a yaw where +Z is 0 degrees and -X is 90
						// degrees. For example, heading (0,0,1) gives atan2(0,1)=0 and heading
						// (-1,0,0) gives atan2(1,0)=90.
						float targetYaw = (float) Math.toDegrees(Math.atan2(-dirVec.getX(), dirVec.getZ()));
						float pitch = 0f;
						// Players follow the interpolated turn set up in pickNewDirection; other
						// entities face the heading immediately with level pitch.
						if (abstractEntity.isPlayer()) {
							updatePlayerRotation(abstractEntity, targetYaw, pitch);
						} else {
							FearMechanic.this.getPlugin().getVolatileCodeHandler().getEntityHandler().setEntityRotation(abstractEntity, pitch, targetYaw);
						}
					}
				}
			}
		}

		/***
		 * On the end of the aura, execute the end skill
		 */
		@Override
		public void auraStop() {
			executeAuraSkill(onEndSkill, skillMetadata);
		}

		/***
		 * Helper method
		 * This will update the direction to a new random point
		 */
		private void pickNewDirection() {
			if(!this.entity.isPresent()) return;
			AbstractEntity target = this.entity.get();
			AbstractLocation targetLoc = target.getLocation();
			AbstractVector dir = randomHorizontalDirection();

			// If the entity is within the fear range of its caster, make it run away from the caster

			if (skillMetadata != null && skillMetadata.getCaster() != null && skillMetadata.getCaster().getEntity() != null) {
				AbstractLocation casterLoc = skillMetadata.getCaster().getEntity().getLocation();

				// Vector pointing from caster to current location
				AbstractVector away = targetLoc.toVector().subtract(casterLoc.toVector());
				away.setY(0);

				float fearRange = fearDistance.get(skillMetadata, target);
				if (fearRange > 0) {
					double distSq = away.lengthSquared();
					double fearRangeSq = (double) fearRange * fearRange;
					// The lower bound skips the case where target and caster share nearly the same
					// column, because normalizing a near-zero vector gives no usable heading. The
					// random heading is kept in that case.
					if (distSq <= fearRangeSq && distSq > 1e-4) {
						// Inside the fear radius, move away from the caster with a bit of randomness
						dir = away.normalize();

						// Example: caster at (0,0,0) and target at (3,0,4) give a distance squared
						// of 25, within the default 100. The heading is (0.6,0,0.8) with a base
						// angle of about 53 degrees, and the wobble yields a heading between about
						// 8 and 98 degrees.
						double baseAngle = Math.atan2(dir.getZ(), dir.getX());
						double wobble = ThreadLocalRandom.current().nextDouble(-Math.PI / 4.0, Math.PI / 4.0);
						double newAngle = baseAngle + wobble;

						dir.setX(Math.cos(newAngle));
						dir.setZ(Math.sin(newAngle));
						dir.normalize();
					}
				}
			}
			
			this.currentDirection = dir;
			
			// Restarts the countdown. Because of the clamp, even a zero interval picks a new
			// heading only on every second tick.
			this.ticksUntilChange = Math.max(1, changeDirInterval.get(skillMetadata, this.entity.get()).getTicks());

			if (this.entity.isPresent() && this.entity.get().isPlayer()) {
				float currentYaw = this.entity.get().getLocation().getYaw();

				if (dir.lengthSquared() > 0) {
					dir.setY(0);
					if (dir.lengthSquared() > 0) {
						dir.normalize();
						float newYaw = (float) Math.toDegrees(Math.atan2(-dir.getX(), dir.getZ()));

						// Records a turn from the player's current yaw to the new heading's yaw,
						// both mapped into (-180, 180], and restarts the countdown that
						// updatePlayerRotation consumes.
						startYaw = normalizeYaw(currentYaw);
						endYaw = normalizeYaw(newYaw);
						rotationTicksTotal = Math.max(1, rotationTicks.get(skillMetadata, this.entity.get()).getTicks());
						rotationTicksRemaining = rotationTicksTotal;
					}
				}
			}
		}

		/***
		 * Helper Method for new Direction
		 */
		private AbstractVector randomHorizontalDirection() {
			double angle = ThreadLocalRandom.current().nextDouble(0.0, Math.PI * 2.0);
			return new AbstractVector(Math.cos(angle), 0.0, Math.sin(angle)).normalize();
		}
		
		private void updatePlayerRotation(AbstractEntity abstractEntity, float targetYaw, float pitch) {
			// No turn has been set up yet, so the player snaps straight to the heading.
			if (rotationTicksTotal <= 0) {
				FearMechanic.this.getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerRotation(abstractEntity.asPlayer(), targetYaw, pitch, false);
				return;
			}

			if (rotationTicksRemaining > 0) {
				// Example with 5 rotation ticks: t takes the values 0, 0.2, 0.4, 0.6 and 0.8 on
				// successive ticks. After that, the else branch holds the exact target yaw.
				float t = 1.0f - (float) rotationTicksRemaining / (float) rotationTicksTotal;
				float lerpedYaw = lerpAngle(startYaw, endYaw, t);
				FearMechanic.this.getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerRotation(
						abstractEntity.asPlayer(),
						lerpedYaw,
						pitch,
						false
				);
				rotationTicksRemaining--;
			} else {
				FearMechanic.this.getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerRotation(
						abstractEntity.asPlayer(),
						targetYaw,
						pitch,
						false
				);
			}
		}

		private float normalizeYaw(float yaw) {
			// Java's % keeps the sign, so 270 becomes -90, and -540 gives -180, which then becomes
			// 180.
			yaw = yaw % 360.0f;
			if (yaw <= -180.0f) yaw += 360.0f;
			if (yaw > 180.0f) yaw -= 360.0f;
			return yaw;
		}

		private float lerpAngle(float a, float b, float t) {
			a = normalizeYaw(a);
			b = normalizeYaw(b);
			// Normalizing the difference makes the turn take the short way round. From 170 to -170
			// the raw difference is -340, which normalizes to 20, so halfway gives 180 rather than
			// 0.
			float diff = normalizeYaw(b - a);
			return normalizeYaw(a + diff * t);
		}
	}
}
