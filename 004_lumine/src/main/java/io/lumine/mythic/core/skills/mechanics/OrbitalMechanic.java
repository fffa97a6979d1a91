/*
 * Each cast launches a tracker that moves a projectile point round a center, step by step. The
 * center is either a target entity, read again on every step, or a fixed location. The angle grows
 * by one step per move, so a full circle takes the configured number of points; the flat circle is
 * tilted round x, then z, and raised by the y offset. Every tick the tick skill runs at the
 * current point, and any entities found in the bounding box get the hit skill. With a charge
 * limit, the tracker ends after that many ticks with hits; it also ends when its center entity
 * dies or becomes invalid.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;

/**
 * A projectile that circles its target (an entity, followed as it moves, or a location) at a
 * radius, running its tick skill where it is and its hit skill on the entities it touches.
 */
@MythicMechanic(author = "Ashijin", name = "orbital", aliases = { "o" }, description = "Fires a projectile that orbits the target")
public class OrbitalMechanic extends Projectile implements ITargetedEntitySkill, ITargetedLocationSkill {

	@MythicField(name = "radius", aliases = { "r" }, defValue = "4", description = "The radius of the orbit")
	protected PlaceholderFloat radius;
	@MythicField(name = "points", aliases = { "p" }, defValue = "32", description = "How many ticks one full orbit takes")
	protected PlaceholderInt points;
	@MythicField(name = "yoffset", aliases = { "yo" }, defValue = "0", description = "The height of the orbit above the target")
	protected PlaceholderFloat yOffset;
	@MythicField(name = "rotateX", aliases = { "rotx" }, defValue = "0", description = "Tilts the orbit around the x axis, in degrees")
	protected PlaceholderFloat rotateX;
	@MythicField(name = "rotateZ", aliases = { "rotz" }, defValue = "0", description = "Tilts the orbit around the z axis, in degrees")
	protected PlaceholderFloat rotateZ;
	@MythicField(name = "reversed", aliases = { "rev" }, defValue = "false", description = "Orbits the other way round")
	protected boolean reversed;
	// A value of zero or less means hits never end the orbital; each tracker counts down its own
	// copy in charges.
	@MythicField(name = "charges", aliases = { "ch", "c" }, defValue = "0", description = "How many hits end the orbital (0 for no limit)")
	protected PlaceholderInt maxCharges;

	public OrbitalMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.radius = mlc.getPlaceholderFloat(new String[] { "radius", "r" }, 4F);
		this.points = mlc.getPlaceholderInteger(new String[] { "points", "p" }, 32);
		this.yOffset = mlc.getPlaceholderFloat(new String[] { "yoffset", "yo" }, 0F);
		this.rotateX = mlc.getPlaceholderFloat(new String[] { "rotatex", "rotx" }, 0F);
		this.rotateZ = mlc.getPlaceholderFloat(new String[] { "rotatez", "rotz" }, 0F);
		this.reversed = mlc.getBoolean(new String[] { "reversed", "rev" }, false);
		this.maxCharges = mlc.getPlaceholderInteger(new String[] { "charges", "ch", "c" }, 0);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		try {
			// The tracker starts itself in its constructor, so creating it launches it; any
			// exception there is logged and returned as ERROR.
			new OrbitalTracker(data, target);
			return SkillResult.SUCCESS;
		} catch (Exception ex) {
			MythicLogger.error("An error occurred executing an Orbital Mechanic", ex);
			return SkillResult.ERROR;
		}
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		try {
			new OrbitalTracker(data, target);
			return SkillResult.SUCCESS;
		} catch (Exception ex) {
			MythicLogger.error("An error occurred executing an Orbital Mechanic", ex);
			return SkillResult.ERROR;
		}
	}

	public class OrbitalTracker extends Projectile.ProjectileTracker {

		private final Optional<AbstractEntity> centerEntity;
		private final AbstractLocation centerLocation;
		private float orbitRadius;
		private float orbitYOffset;
		private final int orbitPoints;
		private final double tiltX;
		private final double tiltZ;
		/**
		 * Counts the moves so far; the angle comes from step divided by orbitPoints, so the point
		 * repeats every orbitPoints steps.
		 */
		private int step = 0;
		private int charges;

		public OrbitalTracker(SkillMetadata data, AbstractEntity target) {
			this(data, target, target.getLocation());
		}

		public OrbitalTracker(SkillMetadata data, AbstractLocation target) {
			this(data, null, target);
		}

		private OrbitalTracker(SkillMetadata data, AbstractEntity entity, AbstractLocation target) {
			super(data, target);
			this.centerEntity = Optional.ofNullable(entity);
			this.centerLocation = target.clone();
			// Each placeholder is resolved once, here; only the radius and the y offset can change
			// later, through the setters below.
			this.orbitRadius = OrbitalMechanic.this.radius.get(data);
			this.orbitYOffset = OrbitalMechanic.this.yOffset.get(data);
			// Clamping to at least 1 keeps the angle's divisor above zero; with 1, every angle is
			// a multiple of 2π, so the point never moves round the circle.
			this.orbitPoints = Math.max(1, OrbitalMechanic.this.points.get(data));
			this.tiltX = Math.toRadians(OrbitalMechanic.this.rotateX.get(data));
			this.tiltZ = Math.toRadians(OrbitalMechanic.this.rotateZ.get(data));
			// Holds the hits left; projectileTick counts it down only when the configured limit is
			// positive.
			this.charges = OrbitalMechanic.this.maxCharges.get(data);
			this.start();
		}

		/**
		 * The radius and y-offset setters take effect at the next orbitPoint call; they do not
		 * move a point already placed.
		 */
		public void addRadius(float value) {
			this.orbitRadius += value;
		}

		public void multiplyRadius(float value) {
			this.orbitRadius *= value;
		}

		public void setRadius(float value) {
			this.orbitRadius = value;
		}

		public float getRadius() {
			return this.orbitRadius;
		}

		public void addYOffset(float value) {
			this.orbitYOffset += value;
		}

		public void multiplyYOffset(float value) {
			this.orbitYOffset *= value;
		}

		public void setYOffset(float value) {
			this.orbitYOffset = value;
		}

		public float getYOffset() {
			return this.orbitYOffset;
		}

		/**
		 * The point of the orbit for the current step, around the (possibly moving) center.
		 */
		private AbstractLocation orbitPoint() {
			final AbstractLocation center = this.centerEntity.map(AbstractEntity::getLocation).orElse(this.centerLocation).clone();
			// Example: with points 32 at step 8, the angle is 2π·8/32 = π/2, so the offset is (0,
			// 0, radius); reversed negates the angle and walks the circle the other way.
			final double angle = 2 * Math.PI * this.step / this.orbitPoints * (OrbitalMechanic.this.reversed ? -1 : 1);
			AbstractVector offset = new AbstractVector(Math.cos(angle) * this.orbitRadius, 0, Math.sin(angle) * this.orbitRadius);
			// The tilts apply in a fixed order, X before Z; swapping them gives a different plane
			// when both are nonzero.
			if (this.tiltX != 0) offset = offset.rotateAroundX(this.tiltX);
			if (this.tiltZ != 0) offset = offset.rotateAroundZ(this.tiltZ);
			// The y offset is added after tilting, so it always lifts the whole orbit straight up
			// rather than along the tilted axis.
			return center.add(offset.getX(), offset.getY() + this.orbitYOffset, offset.getZ());
		}

		@Override
		public void projectileStart() {
			// The first position is step 0, angle 0, which lies at the radius along +x from the
			// center before any tilt.
			this.currentLocation = this.orbitPoint();
			this.startLocation = this.currentLocation.clone();
			this.previousLocation = this.currentLocation.clone();
			// Velocity stays zero until the first move, which works it out from two consecutive
			// points.
			this.currentVelocity = new AbstractVector(0, 0, 0);
			if (OrbitalMechanic.this.bullet != null) {
				this.bullet = OrbitalMechanic.this.bullet.create(this, null);
			}
		}

		@Override
		public void projectileMove() {
			// Only entity-centered orbits end this way; a location-centered orbit goes on until
			// something else ends it.
			if (this.centerEntity.isPresent() && (this.centerEntity.get().isDead() || !this.centerEntity.get().isValid())) {
				this.terminate();
				return;
			}
			this.step++;
			// The previous point is saved before the new one is worked out, so the velocity below
			// is this step's displacement.
			this.previousLocation = this.currentLocation.clone();
			this.currentLocation = this.orbitPoint();
			this.currentVelocity = this.currentLocation.toVector().subtract(this.previousLocation.toVector());
		}

		@Override
		public void projectileTick() {
			if (OrbitalMechanic.this.onTickSkill.isPresent() && OrbitalMechanic.this.onTickSkill.get().isUsable(this.data)) {
				// The tick skill runs on a deep clone, with the current point as its only location
				// target and its origin, so the tracker's own metadata keeps its targets.
				final SkillMetadata sData = this.data.deepClone();
				final AbstractLocation location = this.currentLocation.clone();
				final HashSet<AbstractLocation> targets = new HashSet<>();
				targets.add(location);
				sData.setLocationTargets(targets);
				sData.setOrigin(location);
				OrbitalMechanic.this.onTickSkill.get().execute(sData);
			}

			this.evaluateTargetsInBB();
			if (!this.targets.isEmpty()) {
				// A clone is passed because targets is cleared at the end of this tick.
				this.doHit(this.targets.clone());
				// One charge is spent per tick that hits anything, however many entities it hits:
				// charges 3 ends the orbital on the third such tick.
				if (OrbitalMechanic.this.maxCharges.get(this.data) > 0 && --this.charges <= 0) {
					this.terminate();
				}
			}
			this.targets.clear();
		}

		public void doHit(Collection<AbstractEntity> targets) {
			// hasHitEntity is set even when the hit skill is absent or not usable.
			this.hasHitEntity = true;
			if (OrbitalMechanic.this.onHitSkill.isPresent() && OrbitalMechanic.this.onHitSkill.get().isUsable(this.data)) {
				final SkillMetadata sData = this.data.deepClone();
				sData.setEntityTargets(targets);
				sData.setOrigin(this.currentLocation.clone());
				OrbitalMechanic.this.onHitSkill.get().execute(sData);
			}
		}

		@Override
		public void setCancelled() {
			this.terminate();
		}

		@Override
		public boolean getCancelled() {
			// Cancellation is read from the components' terminated state, so after setCancelled or
			// terminate this reports true.
			return this.components.hasTerminated();
		}
	}
}
