/*
 * Fires a projectile that steers toward an entity or a fixed location, built on the shared
 * Projectile base. The constructor reads the mechanic's options once, and each cast creates its
 * own MissileTracker holding that flight's location, velocity and inertia. projectileStart sets
 * the start point and first velocity; projectileMove and projectileTick rely on those values as
 * they advance the missile, turn it toward the target, trace blocks, follow or climb terrain,
 * bounce or stop on ground, and hit entities. Tracker setters change speed or inertia for one
 * flight only.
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
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.skills.projectiles.ProjectileSurfaceMode;
import io.lumine.mythic.core.utils.BlockUtil;
import io.lumine.mythic.core.utils.MythicUtil;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicFields;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythic.core.utils.physics.CollisionHelper;
import io.lumine.mythic.core.utils.physics.PhysicsCollision;

import java.io.File;
import java.util.Collection;

import lombok.Getter;

import org.bukkit.FluidCollisionMode;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.BoundingBox;

@MythicMechanic(
		author = "ExampleDev",
		name = "missile",
		aliases = { "mi" },
		description = "Shoots a homing missile at the target"
)
public class MissileMechanic extends Projectile implements ITargetedEntitySkill, ITargetedLocationSkill {

	// Each move scales the old velocity by this value and then adds a unit vector toward the
	// target, so larger values keep more of the old heading and turn more slowly.
	@MythicField(
		name = "inertia",
		aliases = { "intertia", "in" },
		description = "The inertia of the projectile",
		defValue = "1.5"
	)
	protected PlaceholderFloat projectileInertia;

	// hugSurface
	@Getter
	@MythicFields({
		@MythicField(
			name = "hugSurface",
			aliases = { "hs" },
			description = "Whether the projectile will hug the surface",
			defValue = "false"
		),
		@MythicField(
			name = "hugLiquid",
			aliases = {"hugWater", "hugLava"},
			description = "If hugSurface is set, determines whether the projectile will hug liquid",
			defValue = "false"
		)
	})
	protected ProjectileSurfaceMode surfaceMode = ProjectileSurfaceMode.NONE;

	// In this class it is the fractional height above the floored block Y when surface hugging is
	// on, and the distance looked below the missile to find the block under it.
	@MythicField(
		name = "heightFromSurface",
		aliases = { "hfs" },
		description = """
				The offset depends on the type of the projectile and if hugSurface is set.
				NORMAL - how high above the surface the projectile will glide.
				METEOR - how high above the surface the projectile starts above the target
				""",
		defValue = "0.5"
	)
	protected PlaceholderFloat heightFromSurface;

	// Compared as a float with an integer attempt counter, so 3 allows up to three one-block
	// climbs before the missile is terminated.
	@MythicField(
		name = "maxClimbHeight",
		aliases = { "mch" },
		description = "The number of attempts the projectile will try to increase its y-location before terminating the projectile",
		defValue = "3"
	)
	protected PlaceholderFloat maxClimbHeight;

	// Each pathable block found below lowers the missile one block; 10 allows up to ten checks
	// before the missile is terminated.
	@MythicField(
		name = "maxDropHeight",
		aliases = { "mdh" },
		description = "The number of attempts the projectile will try to decrease its y-location before terminating the projectile",
		defValue = "10"
	)
	protected PlaceholderFloat maxDropHeight;

	// Bouncing also requires MythicBukkit.isVolatile(); when both hold, the stop-on-ground check
	// in projectileMove is skipped.
	@MythicField(
		name = "bounces",
		aliases = { "bounce" },
		description = "The projectile can bounce",
		defValue = "false",
		premium = true
	)
	protected boolean bounce;

	// Applied to the whole velocity after one component has been reflected and scaled by 0.995.
	@MythicField(
		name = "bounceVelocity",
		aliases = { "bv" },
		description = "The velocity modifier of the bounce",
		defValue = "0.9"
	)
	protected PlaceholderFloat bounceVelocityMod;

	// The constructor picks the default: FALSE when hugSurface is on, PLAYERS_ONLY otherwise; an
	// explicit setting still wins.
	@MythicField(
			name = "highaccuracymode",
			aliases = { "ham" },
			description = "Whether to use high-accuracy mode, which raytraces every tick to ensure the projectile cannot ever go anything",
			defValue = "PLAYERS_ONLY"
	)
	protected Projectile.ProjectileTriOption highAccuracyMode;

	// A copied parent velocity is not rescaled by this missile's velocity magnitude in
	// projectileStart.
	@MythicField(
			name = "startWithParentVelocity",
			aliases = { "swpv" },
			description = "If the missile is called by another projectile, should it start with the same velocity as the parent projectile?",
			defValue = "false"
	)
	protected boolean startWithParentVelocity;


	public MissileMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);

		// Sets the inherited hitNonPlayers with a default of true for missiles.
		this.hitNonPlayers = mlc.getBoolean(new String[] {"hitnonplayers", "hnp"}, true);
		this.projectileInertia = mlc.getPlaceholderFloat(new String[] {"intertia", "inertia", "in"}, 1.5F);
		this.bounce = mlc.getBoolean(new String[] {"bounces", "bounce"}, false);
		this.bounceVelocityMod = mlc.getPlaceholderFloat(new String[] {"bouncevelocity", "bv"}, (float) 0.9);

		// Read only to choose surfaceMode and the high-accuracy default; without it surfaceMode
		// stays NONE.
		boolean hugSurface = mlc.getBoolean(new String[] {"hugsurface", "hs"}, false);
		this.heightFromSurface = mlc.getPlaceholderFloat(new String[] {"heightfromsurface", "hfs"}, (float) 0.5);
		this.maxClimbHeight = mlc.getPlaceholderFloat(new String[] {"maxclimbheight", "mch"}, 3f);
		this.maxDropHeight = mlc.getPlaceholderFloat(new String[] {"maxdropheight", "mdh"}, 10f);

		this.startWithParentVelocity = mlc.getBoolean(new String[] {"startWithParentVelocity", "swpv", "spv"}, false);

		String highAccuracyDefault = "PLAYERS_ONLY";

		if (hugSurface) {
			highAccuracyDefault = "FALSE";

			boolean hugWater = mlc.getBoolean(new String[] {"hugliquid", "hugwater", "huglava"}, false);
			if (hugWater) {
				this.surfaceMode = ProjectileSurfaceMode.WATER;
			} else {
				this.surfaceMode = ProjectileSurfaceMode.SURFACE;
			}
		}

		String highAccuracyMode = mlc.getString(new String[] {"highaccuracymode", "ham"}, highAccuracyDefault);
		try {
			// Upper-casing makes the option case-insensitive; an unknown name makes valueOf throw,
			// which is logged and replaced by PLAYERS_ONLY.
			this.highAccuracyMode = ProjectileTriOption.valueOf(highAccuracyMode.toUpperCase());
		} catch
		(Throwable ex) {
			MythicLogger.errorMechanic(this, "Invalid input for highAccuracyMode option '" + highAccuracyMode + "'");
			this.highAccuracyMode = ProjectileTriOption.PLAYERS_ONLY;
		}
	}

	// Entity target
	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Any exception from building or starting the tracker is logged and reported as ERROR
		// instead of reaching the caller.
		try {
			new MissileTracker(data, target).start();
			return SkillResult.SUCCESS;
		} catch (Exception ex) {
			MythicLogger.error("An error occurred executing a Missile Mechanic", ex);
			return SkillResult.ERROR;
		}
	}

	// Location target
	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		try {
			new MissileTracker(data, target).start();
			return SkillResult.SUCCESS;
		} catch (Exception ex) {
			MythicLogger.error("An error occurred executing a Missile Mechanic", ex);
			return SkillResult.ERROR;
		}
	}


	// One tracker per cast; it copies inertia so setInertia and the like affect only this flight.
	public class MissileTracker extends ProjectileTracker {
		protected float inertia;
		protected AbstractEntity target = null;
		protected AbstractLocation targetLocation = null;
		/**
		 * Height added to the target point every steering step; set in projectileStart.
		 */
		protected double targetYOffset;

		/**
		 * Inertia is resolved against the target entity. Speed is per step: with velocity 10,
		 * ticksPerSecond 20 and tickInterpolation 1 the magnitude is 10 / 20 / 2 = 0.25, since
		 * interpolation splits each tick into more steps.
		 */
		public MissileTracker(SkillMetadata data, AbstractEntity target) {
			super(data, target.getLocation());
			this.target = target;
			this.targetLocation = target.getLocation();
			this.inertia = projectileInertia.get(data, target);
			this.velocityMagnitude = projectileVelocity.get(data) / ticksPerSecond;
			if (tickInterpolation > 0) {
				this.velocityMagnitude /= (tickInterpolation + 1);
			}
		}

		/**
		 * Same speed conversion as the entity form; inertia is resolved without a target entity.
		 */
		public MissileTracker(SkillMetadata data, AbstractLocation target) {
			super(data, target);
			this.target = null;
			this.targetLocation = target;
			this.inertia = projectileInertia.get(data);
			this.velocityMagnitude = projectileVelocity.get(data) / ticksPerSecond;
			if (tickInterpolation > 0) {
				this.velocityMagnitude /= (tickInterpolation + 1);
			}
		}

		/**
		 * An entity target is read live on each call, so the missile follows it; a fixed location
		 * is cloned because projectileMove adds and subtracts on the returned value.
		 */
		public AbstractLocation getTarget() {
			if (this.target != null) return this.target.getLocation();
			return this.targetLocation.clone();
		}

		@Override
		public void projectileStart() {

			// Velocity
			this.velocityMagnitude = projectileVelocity.get(data) / ticksPerSecond;
			if (tickInterpolation > 0) {
				this.velocityMagnitude /= (tickInterpolation + 1);
			}

			// Start Location
			if (fromOrigin) {
				this.startLocation = data.getOrigin().clone();
			} else {
				this.startLocation = data.getCaster().getEntity().getLocation().clone();
			}

			// Target Y offset
			double tyo = getTargetYOffset().get(data);
			if (target != null) {
				// A zero offset on an entity target means aim at eye height: eye Y 65.62 over feet
				// Y 64 gives 1.62.
				this.targetYOffset = tyo == 0 ? target.getEyeLocation().getY() - target.getLocation().getY() : tyo;
			} else {
				this.targetYOffset = tyo;
			}

			// Start offsets
			double syo = startYOffset.get(data);
			if (syo != 0) {
				startLocation.setY(startLocation.getY() + syo);
			}
			if (startForwardOffset.get(data) * -1 != 0) {
				startLocation = MythicUtil.move(faulty, startLocation, startForwardOffset.get(data) * -1, 0, 0);
			}
			double sso = startSideOffset.get(data);
			if (sso != 0) {
				startLocation = MythicUtil.move(faulty, startLocation, 0, 0, sso);
			}
			// Separate clones keep startLocation, previousLocation and currentLocation from moving
			// together.
			this.previousLocation = startLocation.clone();
			this.currentLocation = startLocation.clone();
			// Heading priority: explicit start direction, then the parent projectile's velocity
			// when allowed and the calling event is a ProjectileTracker, else straight at the
			// target without the Y offset.
			if (projectileStartDirection.isPresent()) {
				var startVectorTarget = getPlugin().getSkillManager().getLocationTarget(projectileStartDirection.get(), data);
				this.currentVelocity = startVectorTarget.toVector().rotate(0.001F).subtract(currentLocation.toVector()).normalize();
			}
			else if (startWithParentVelocity && data.getCallingEvent() instanceof ProjectileTracker projectileTracker) {
				this.currentVelocity = projectileTracker.getCurrentVelocity().clone();
			}
			else this.currentVelocity = getTarget().toVector().rotate(0.001F).subtract(currentLocation.toVector()).normalize();
			this.currentLocation.setDirection(this.currentVelocity);

			// Velocity Offset - horizontal
			if (projectileVelocityHorizOffset != null || projectileVelocityHorizNoise > 0) {
				float noise = 0;
				if (projectileVelocityHorizNoise > 0) {
					// Noise is base plus a random share of the range: base -5, range 10 and random
					// 0.3 give -2, then the configured horizontal offset is added before rotating.
					noise = (float) (projectileVelocityHorizNoiseBase + (Numbers.randomDouble() * projectileVelocityHorizNoise));
				}
				if (projectileVelocityHorizOffset != null) {
					noise += projectileVelocityHorizOffset.get(data).getDegrees();
				}
				currentVelocity.rotate(noise);
			}
			// Velocity Offset - vertical
			if (projectileVelocityVertOffset != null || projectileVelocityVertNoise > 0) {
				float noise = 0;
				if (projectileVelocityVertNoise > 0) {
					noise = (float) (projectileVelocityVertNoiseBase + (Numbers.randomDouble() * projectileVelocityVertNoise));
				}
				if (projectileVelocityVertOffset != null) {
					noise += projectileVelocityVertOffset.get(data).getSlope();
				}
				// The slope tilts a unit direction and renormalizes it: (1,0,0) with 0.5 becomes
				// (1,0.5,0), about (0.894,0.447,0).
				currentVelocity.add(new AbstractVector(0F, noise, 0F)).normalize();
			}

			if (surfaceMode != ProjectileSurfaceMode.NONE) {
				// Snaps to the block floor plus height and flattens the heading: Y 64.8 with
				// height 0.5 becomes 64.5.
				this.currentLocation.setY(Math.floor(this.currentLocation.getY()) + heightFromSurface.get(data));
				this.currentVelocity.setY(0).normalize();
			}

			if (powerAffectsVelocity) {
				this.velocityMagnitude *= (double) power;
			}
			// Only a freshly aimed unit vector is scaled to speed here; a parent velocity keeps
			// its own length.
			if (!startWithParentVelocity) {
				this.currentVelocity.multiply(this.velocityMagnitude);
			}

			if (MissileMechanic.this.bullet != null) {
				// The target is null for location casts.
				this.bullet = MissileMechanic.this.bullet.create(this, target);
			}
		}

		private boolean isHighAccuracy() {
			// && binds before ||, so TRUE always traces, PLAYERS_ONLY traces only for player
			// casters, FALSE never traces.
			return highAccuracyMode == ProjectileTriOption.TRUE
				|| highAccuracyMode == ProjectileTriOption.PLAYERS_ONLY
				&& data.getCaster().getEntity().isPlayer();
		}

		@Override
		public void projectileMove() {

			// Old location
			this.previousLocation = this.currentLocation.clone();

			// Move + turn
			this.currentLocation.add(this.currentVelocity);
			// The missile moves on last step's velocity before turning. Example: magnitude 0.5,
			// velocity (0.5,0,0), inertia 1.5 gives (0.75,0,0); adding unit (0,0,1) toward the
			// target gives (0.75,0,1), normalized (0.6,0,0.8), times 0.5 is (0.3,0,0.4).
			this.currentVelocity.multiply(this.inertia);
			this.currentVelocity.add(getTarget()
					.add(0, targetYOffset, 0)
					.subtract(currentLocation.getX(), currentLocation.getY(), currentLocation.getZ())
					.toVector().normalize());
			if (surfaceMode != ProjectileSurfaceMode.NONE) {
				this.currentVelocity.setY(0);
			}
			this.currentVelocity.normalize().multiply(velocityMagnitude);

			if (isHighAccuracy()) {
				// Traces the segment just travelled, ignoring fluids, so a fast missile cannot
				// skip a block between steps.
				var traceResult = getPlugin().getVolatileCodeHandler().getWorldHandler().rayTraceBlock(previousLocation, currentLocation, FluidCollisionMode.NEVER, true);
				if (traceResult != null && traceResult.getHitBlock() != null && !traceResult.getHitBlock().isEmpty()) {
					var hitLocation = BukkitAdapter.adapt(traceResult.getHitPosition()).toLocation(currentLocation.getWorld());
					BukkitAdapter.adapt(previousLocation);
					BukkitAdapter.adapt(hitLocation);
					// Only hits no farther than the end of this step count.
					if (previousLocation.distanceSquared(hitLocation) <= previousLocation.distanceSquared(currentLocation)) {
						if (canStopAtLocation(data, hitLocation)) {
							// Moves the missile to the hit point rather than past the block.
							currentLocation = hitLocation;
						} else if (!stopOnHitGround && onHitBlockSkill.isPresent() && onHitBlockSkill.get().isUsable(data)) {
							SkillMetadata sData = data.deepClone();
							AbstractLocation location;
							if (bulletType.isPresent() && bulletType.get() == ProjectileBulletType.ARROW) {
								location = previousLocation.clone();
							} else {
								location = currentLocation.clone();
							}
							onHitBlockSkill.get().execute(sData.setOrigin(location).setLocationTarget(location));
						}
					}
				}
			}

			// Terrain is re-checked only when the missile enters a new block column in X or Z.
			if (surfaceMode != ProjectileSurfaceMode.NONE && (currentLocation.getBlockX() != previousLocation.getBlockX() || currentLocation.getBlockZ() != previousLocation.getBlockZ())) {
				float hfs = heightFromSurface.get(data);
				float mdh = maxDropHeight.get(data);
				float mch = maxClimbHeight.get(data);

				// The block under the missile is found by looking heightFromSurface below it.
				Block b = BukkitAdapter.adapt(this.currentLocation).subtract(0, hfs, 0).getBlock();
				if (BlockUtil.isPathable(b, surfaceMode)) {
					// Drop down (you're falling)
					int attempts = 0;
					boolean ok = false;

					// Keep going until we hit solid ground
					while (attempts++ < mdh) {
						b = b.getRelative(BlockFace.DOWN);
						if (!BlockUtil.isPathable(b, surfaceMode)) {
							ok = true;
							break;
						}
						this.currentLocation.subtract(0, 1, 0);
					}

					// If our attempts exceeeded limit, stop projectile
					if (!ok) {
						terminate();
						return;
					}
				} else {
					// Climb up (you ran into something and need to go up)
					int attempts = 0;
					boolean ok = false;

					// Keep going until we find air
					while (attempts++ < mch) {
						// The missile rises before each test, so even a first-try success lifts it
						// one block.
						b = b.getRelative(BlockFace.UP);
						currentLocation.add(0, 1, 0);

						if (BlockUtil.isPathable(b)) {
							ok = true;
							break;
						}
					}

					// Stop projectile if your climb attempts exceeded
					if (!ok) {
						terminate();
						return;
					}
				}

				// Apply height from surface
				currentLocation.setY(Math.floor(currentLocation.getY()) + hfs);
			}

			if (bounce && MythicBukkit.isVolatile()) {
				try {
					if (this.handleBounce()) {
						executeProjectileSkill(onBounceSkill, data, false);
					}
				} catch (IllegalArgumentException ex) {
					// The bad bounce is logged and the flight goes on.
					MythicLogger.errorMechanicConfig(MissileMechanic.this, MissileMechanic.this.config, "An error occurred while calculating projectile bounce (did you set the bounding box to zero?)");
					ex.printStackTrace();
				}
			}
			else if (MissileMechanic.this.stopOnHitGround && !BlockUtil.isPathable(BukkitAdapter.adapt(this.currentLocation).getBlock(), this)) {
				// A missile that may not stop here returns without terminating, and skips the
				// target check below for this step.
				if (!canStopAtLocation(data, this.currentLocation)) return;
				if (onHitBlockSkill.isPresent() && onHitBlockSkill.get().isUsable(data)) {
					SkillMetadata sData = data.deepClone();
					AbstractLocation location;
					if (bulletType.isPresent() && bulletType.get() == ProjectileBulletType.ARROW) {
						location = previousLocation.clone();
					} else {
						location = currentLocation.clone();
					}
					onHitBlockSkill.get().execute(sData.setOrigin(location).setLocationTarget(location));
				}
				terminate();
				return;
			}
			// Only entity targets end the flight here; a location target never does.
			if (target != null) {
				if (target.isDead() || !target.isValid()) {
					terminate();
					return;
				}
			}
		}

		@Override
		public void projectileTick() {
			if (onTickSkill.isPresent() && onTickSkill.get().isUsable(data)) {
				// The on-tick skill gets a copy without targets, originating at the previous
				// position for ARROW bullets and the current one otherwise.
				SkillMetadata sData = data.deepCloneNoTargets();
				AbstractLocation location;
				if (bulletType.isPresent() && bulletType.get() == ProjectileBulletType.ARROW) {
					location = previousLocation.clone();
				} else {
					location = currentLocation.clone();
				}
				onTickSkill.get().execute(sData.setOrigin(location).setLocationTarget(location));
			}

			evaluateTargetsInBB();
			if (targets.size() > 0) {
				// A clone is passed because targets is cleared right after.
				this.doHit(targets.clone());
			}
			targets.clear();
		}

		/**
		 * Takes a per-second value like the constructors; currentVelocity is rescaled at the next
		 * move's normalize and multiply.
		 */
		public void setVelocity(double value) {
			this.velocityMagnitude = value / ticksPerSecond;
			if (tickInterpolation > 0) {
				this.velocityMagnitude /= (tickInterpolation + 1);
			}
		}

		public void multiplyVelocity(double v) {
			this.velocityMagnitude *= v;
		}

		public void addVelocity(double v) {
			if (tickInterpolation > 0) {
				v /= (tickInterpolation + 1);
			}
			// Reduces to magnitude plus v / ticksPerSecond: 0.25 with v 10 and 20 ticks per second
			// gives 0.75.
			this.velocityMagnitude = ((this.velocityMagnitude * ticksPerSecond) + v) / ticksPerSecond;
		}

		public void setInertia(float p) {
			this.inertia = p;
		}

		public void multiplyInertia(float p) {
			this.inertia *= p;
		}

		/**
		 * Inertia changes take effect at the next steering step.
		 */
		public void addInertia(float p) {
			this.inertia += p;
		}

		public void doHit(Collection<AbstractEntity> targets) {
			// Marks the hit before the hitbox variable and on-hit skill are applied.
			this.hasHitEntity = true;

			applyHitboxVariable(data, targets);

			// Do on Hit mechanics
			if (onHitSkill.isPresent()) {
				// The on-hit skill receives the hit entities as targets and the current position
				// as origin.
				SkillMetadata sData = data.deepCloneNoTargets();
				sData.setEntityTargets(targets);
				sData.setOrigin(currentLocation.clone());
				if (onHitSkill.get().isUsable(sData)) {
					onHitSkill.get().execute(sData);
				}
			}

			for (AbstractEntity target : targets) {
				// Can you hit? Check piercing rules
				if (canStopAtEntity(data, target)) {
					terminate();
					break;
				}
			}
		}

		public boolean handleBounce() {
			// Box centered on the missile with hitRadius as horizontal half-size and
			// verticalHitRadius as vertical.
			BoundingBox bb = BoundingBox.of(BukkitAdapter.adapt(this.currentLocation), hitRadius.get(data), verticalHitRadius.get(data), hitRadius.get(data));
			BlockFace collided = null;
			// Starts at 0 with a strict greater-than, so a face is chosen only for a nonzero
			// velocity component, and ties keep the first face seen.
			double bV = 0;
			for (PhysicsCollision collision : CollisionHelper.getCollisions(this.currentVelocity, bb, previousLocation)) {
				switch (collision.getBlockFace()) {
					case NORTH:
						var magnitude = Math.abs(this.currentVelocity.getZ());
						if (magnitude > bV) {
							bV = magnitude;
							collided = BlockFace.NORTH;
						}
						break;
					case EAST:
						magnitude = Math.abs(this.currentVelocity.getX());
						if (magnitude > bV) {
							bV = magnitude;
							collided = BlockFace.EAST;
						}
						break;
					case SOUTH:
						magnitude = Math.abs(this.currentVelocity.getZ());
						if (magnitude > bV) {
							bV = magnitude;
							collided = BlockFace.SOUTH;
						}
						break;
					case WEST:
						magnitude = Math.abs(this.currentVelocity.getX());
						if (magnitude > bV) {
							bV = magnitude;
							collided = BlockFace.WEST;
						}
						break;
					case UP:
						magnitude = Math.abs(this.currentVelocity.getY());
						if (magnitude > bV) {
							bV = magnitude;
							collided = BlockFace.UP;
						}
						break;
					case DOWN:
						magnitude = Math.abs(this.currentVelocity.getY());
						if (magnitude > bV) {
							bV = magnitude;
							collided = BlockFace.DOWN;
						}
						break;
				}

			}
			if (collided == null) return false;
			switch (collided) {
				case NORTH:
					// A component is reflected only when its sign passes the face's test. Example:
					// velocity (0.2,-0.5,0) hitting UP becomes (0.2,0.4975,0), then times 0.9
					// gives (0.18,0.44775,0).
					if (this.currentVelocity.getZ() > 0) {
						this.currentVelocity.setZ(this.currentVelocity.getZ() * -0.995);
					}
					break;
				case EAST:
					if (this.currentVelocity.getX() < 0) {
						this.currentVelocity.setX(this.currentVelocity.getX() * -0.995);
					}
					break;
				case SOUTH:
					if (this.currentVelocity.getZ() < 0) {
						this.currentVelocity.setZ(this.currentVelocity.getZ() * -0.995);
					}
					break;
				case WEST:
					if (this.currentVelocity.getX() > 0) {
						this.currentVelocity.setX(this.currentVelocity.getX() * -0.995);
					}
					break;
				case UP:
					if (this.currentVelocity.getY() < 0) {
						this.currentVelocity.setY(this.currentVelocity.getY() * -0.995);
					}
					break;
				case DOWN:
					if (this.currentVelocity.getY() > 0) {
						this.currentVelocity.setY(this.currentVelocity.getY() * -0.995);
					}
					break;
			}
			// Runs and returns true whenever a face was chosen, even if the sign test left it
			// unflipped; the next move then normalizes to speed, so this scale changes only that
			// step's distance.
			this.currentVelocity.multiply(bounceVelocityMod.get(data));
			return true;
		}
	}
}
