/*
 * Launches a configurable projectile at an entity or location and moves it step by step until it
 * stops. The constructor reads the line config once. castAtEntity aims at half the target's eye
 * height and hands off to castAtLocation, which raises the aim point by targetYOffset and builds a
 * ProjectileMechanicTracker that starts itself. The tracker's projectileStart sets the start
 * point, direction, speed and gravity. projectileMove advances the position, with optional
 * raytracing, surface hugging, bouncing or stopping on the ground, and projectileTick runs the
 * on-tick skill and hits entities inside the hitbox. Speed and gravity are given per second in
 * config and divided by ticksPerSecond, and by tickInterpolation + 1, so each move step applies a
 * per-step amount.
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
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import lombok.Getter;

import org.bukkit.FluidCollisionMode;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;

@MythicMechanic(
	name = "projectile", aliases = { "p" },
	description = "Launches a custom projectile at the target",
	author = "ExampleAuthor"
)
public class ProjectileMechanic extends Projectile implements ITargetedEntitySkill, ITargetedLocationSkill {
	    
    // NORMAL flies from the caster or origin toward the target. METEOR starts above the target and
    // falls onto it.
    protected enum ProjectileType {
    	NORMAL, METEOR
    }
	
	@MythicField(
		name = "type",
		description = "The type of the projectile, NORMAL or METEOR",
		defValue = "NORMAL"
	)
    protected ProjectileType type;

	@MythicField(
		name = "gravity", aliases = { "g" },
		description = "The gravity modifier the projectile uses",
		defValue = "0"
	)
    protected PlaceholderFloat projectileGravity;

	@MythicField(
		name = "bounces", aliases = { "bounce" },
		description = "The projectile can bounce",
		defValue = "false", premium = true
	)
    protected boolean bounce;
	
	@MythicField(
		name = "bounceVelocity", aliases = { "bv" },
		description = "The velocity modifier of the bounce",
		defValue = "0.9"
	)
	protected PlaceholderFloat bounceVelocityMod;

	@MythicField(
		name = "highaccuracymode", aliases = { "ham" },
		description = "Whether to use high-accuracy mode, which raytraces every tick to ensure the projectile cannot ever go anything",
		defValue = "PLAYERS_ONLY"
	)
	protected ProjectileTriOption highAccuracyMode;

	@MythicFields({
		@MythicField(
			name = "hugSurface", aliases = { "hs" },
			description = "Whether the projectile will hug the surface",
			defValue = "false"
		),
		@MythicField(
			name = "hugLiquid", aliases = { "hugWater", "hugLava" },
			description = "If hugSurface is set, determines whether the projectile will hug liquid",
			defValue = "false"
		)
	})
	@Getter
	protected ProjectileSurfaceMode surfaceMode = ProjectileSurfaceMode.NONE;

	@MythicField(
		name = "heightFromSurface", aliases = { "hfs" },
		description = "    The offset depends on the type of the projectile and if hugSurface is set.\n"
				+ "    NORMAL - how high above the surface the projectile will glide.\n"
				+ "    METEOR - how high above the surface the projectile starts above the target\n",
		defValue = "0.5"
	)
    protected PlaceholderFloat heightFromSurface;

	@MythicField(
		name = "maxClimbHeight", aliases = { "mch" },
		description = "The number of attempts the projectile will try to increase its y-location before terminating the projectile",
		defValue = "3"
	)
	protected PlaceholderFloat maxClimbHeight;
	
	@MythicField(
		name = "maxDropHeight", aliases = { "mdh" },
		description = "The number of attempts the projectile will try to decrease its y-location before terminating the projectile",
		defValue = "10"
	)
	protected PlaceholderFloat maxDropHeight;

    public ProjectileMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
    	super(manager, file, skill, mlc);
        
    	String type = mlc.getString("type", "NORMAL");
    	// valueOf is not guarded, so an unknown type throws and the mechanic fails to load.
    	// toUpperCase makes the option case-insensitive, so "meteor" works.
    	this.type = ProjectileType.valueOf(type.toUpperCase());

		// A null default means no gravity was configured. projectileStart tests for null to choose
		// a fallback: zero for NORMAL, the projectile velocity for METEOR.
		this.projectileGravity = mlc.getPlaceholderFloat(new String[] { "gravity", "g" }, null);
        
		this.bounce = mlc.getBoolean(new String[] { "bounces", "bounce" }, false);
		this.bounceVelocityMod = mlc.getPlaceholderFloat(new String[] { "bouncevelocity", "bv" }, 0.9f);
		
		// hugSurface is not kept as a field. It only picks surfaceMode and the default for
		// highAccuracyMode.
		boolean hugSurface = mlc.getBoolean(new String[] { "hugsurface", "hs" }, false);
		this.heightFromSurface = mlc.getPlaceholderFloat(new String[] { "heightfromsurface", "hfs" }, 0.5f);
		this.maxClimbHeight = mlc.getPlaceholderFloat(new String[] { "maxclimbheight", "mch" }, 3f);
		this.maxDropHeight = mlc.getPlaceholderFloat(new String[] { "maxdropheight", "mdh" }, 10f);

    	// High accuracy defaults to PLAYERS_ONLY, or to FALSE when hugging the surface. An
    	// explicit highAccuracyMode option still overrides either default.
    	String highAccuracyDefault = "PLAYERS_ONLY";

    	if (hugSurface) {
			highAccuracyDefault = "FALSE";
			boolean hugWater = mlc.getBoolean(new String[] { "hugliquid", "hugwater", "huglava" }, false);

			// hugLiquid is read only when hugSurface is on; otherwise surfaceMode stays NONE
			// whatever hugLiquid says.
			if (hugWater) {
				this.surfaceMode = ProjectileSurfaceMode.WATER;
			} else {
				this.surfaceMode = ProjectileSurfaceMode.SURFACE;
			}
    	}

    	String highAccuracyMode = mlc.getString(new String[] { "highaccuracymode", "ham" }, highAccuracyDefault);
		// Unlike type, a bad value here is logged and replaced with PLAYERS_ONLY, so the mechanic
		// still loads.
		try {
			this.highAccuracyMode = ProjectileTriOption.valueOf(highAccuracyMode.toUpperCase());
		} catch (Throwable ex) {
			MythicLogger.errorMechanic(this, "Invalid input for highAccuracyMode option '" + highAccuracyMode + "'");
			this.highAccuracyMode = ProjectileTriOption.PLAYERS_ONLY;
		}
    }
    
    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
    	PlaceholderContext context = PlaceholderContext.builder().meta(data).location(target).build();
    	
    	// Tracker
        try {
			// Constructing the tracker launches it, so no reference needs to be kept. The target
			// is cloned before targetYOffset is added. Any exception thrown while starting is
			// logged and reported as ERROR instead of propagating.
			new ProjectileMechanicTracker(context.toBuilder().location(target.clone().add(0, this.targetYOffset.get(context), 0)).build());
			return SkillResult.SUCCESS;
		} catch (Exception ex) {
			MythicLogger.error("An error occurred executing a Projectile Mechanic", ex);
			return SkillResult.ERROR;
		}
    }
    
    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Aims at half the eye height, about the body's middle. castAtLocation then adds
        // targetYOffset on top of that point.
        return this.castAtLocation(data, target.getLocation().add(0, target.getEyeHeight() / 2, 0));
    }
    
    /**
     * Moves a single projectile launched by this mechanic and handles its hits.
     */
    public class ProjectileMechanicTracker extends ProjectileTracker {
    	/**
    	 * Per-step downward acceleration, subtracted from the Y of currentVelocity.
    	 */
    	private float gravity = 0;
		private float bounciness = 0;
		/**
		 * When true, skill locations use previousLocation instead of currentLocation, the last
		 * point before the collision.
		 */
		private boolean isArrowBullet;
		
		/**
		 * Aim point. In NORMAL mode projectileStart may shift it sideways by endSideOffset.
		 */
		private AbstractLocation target;

		public ProjectileMechanicTracker(PlaceholderContext context) {
			super(context);
			this.target = context.location();
			if (ProjectileMechanic.this.bounce) {
				bounciness = ProjectileMechanic.this.projectileVelocity.get(context);
			}
			// start is called last, so target and bounciness are set before the launch begins.
			this.start();
		}
		
		@Override
		public void projectileStart() {
			if (ProjectileMechanic.this.type == ProjectileType.METEOR) {
				this.startLocation = target.clone();
	        	// A METEOR spawns straight above the target; with heightFromSurface 10 it begins
	        	// 10 blocks over the aim point.
	        	this.startLocation.add(0, ProjectileMechanic.this.heightFromSurface.get(context), 0);
	        	if (ProjectileMechanic.this.projectileGravity != null) {
					this.gravity = ProjectileMechanic.this.projectileGravity.get(context);
	        	} else {
	            	// With no gravity option, a meteor uses its velocity as its fall acceleration.
	            	this.gravity = ProjectileMechanic.this.projectileVelocity.get(context);	        		
	        	}
				// Converts the per-second value to per tick. For example, 20 with ticksPerSecond
				// 20 gives 1 block per tick added to the fall speed.
				this.gravity /= this.ticksPerSecond;

	        	// Zero magnitude makes the direction vector vanish in the multiply below, so only
	        	// gravity moves a meteor and it drops straight down.
	        	this.velocityMagnitude = 0;
			} else {
				if (sourceIsOrigin) {
					this.startLocation = context.skillMetadata().getOrigin().clone();
				} else {
					this.startLocation = context.meta().getCaster().getEntity().getLocation().clone();
				}
				// Per-tick speed. For example, velocity 10 with ticksPerSecond 20 gives 0.5 blocks
				// per tick.
				this.velocityMagnitude = ProjectileMechanic.this.projectileVelocity.get(context) / this.ticksPerSecond;
				if (ProjectileMechanic.this.projectileGravity != null) {
					this.gravity = ProjectileMechanic.this.projectileGravity.get(context) / this.ticksPerSecond;
				} else {
					this.gravity = 0;
				}
	    		// With powerAffectsVelocity on, the speed is scaled by the skill's power, e.g. 0.5
	    		// at power 2 becomes 1.0.
	    		if (ProjectileMechanic.this.powerAffectsVelocity) {
	    			this.velocityMagnitude *= this.power;
	    		}
				// Sub-ticks share one tick's movement. With tickInterpolation 1 each step moves
				// half as far, e.g. 0.5 becomes 0.25, and gravity is halved the same way.
				if (ProjectileMechanic.this.tickInterpolation > 0) {
					this.velocityMagnitude /= ProjectileMechanic.this.tickInterpolation + 1;
					this.gravity /= ProjectileMechanic.this.tickInterpolation + 1;
				}


				double startYOffsetValue = ProjectileMechanic.this.startYOffset.get(context);
				if (startYOffsetValue != 0) {
					this.startLocation.setY(this.startLocation.getY() + startYOffsetValue);
				}

	    		// The forward offset is negated before it is passed to MythicUtil.move along its
	    		// first axis. A zero offset skips the move entirely.
	    		double startForwardOffsetValue = ProjectileMechanic.this.startForwardOffset.get(context) * -1;
	    		if (startForwardOffsetValue != 0) {
	    			this.startLocation = MythicUtil.move(ProjectileMechanic.this.faulty, this.startLocation, startForwardOffsetValue, 0, 0);
	    		}

	    		double startSideOffsetValue = ProjectileMechanic.this.startSideOffset.get(context);
	    		if (startSideOffsetValue != 0) {
	    			this.startLocation = MythicUtil.move(ProjectileMechanic.this.faulty, this.startLocation, 0, 0, startSideOffsetValue);
	    		}

				double endSideOffsetValue = ProjectileMechanic.this.endSideOffset.get(context);
				if (endSideOffsetValue != 0) {
					// The target takes the start location's facing, so the sideways shift is
					// measured relative to the launch direction and not the target's own yaw.
					this.target.setDirection(this.startLocation.getDirection());
					this.target = MythicUtil.move(ProjectileMechanic.this.faulty, this.target, 0, 0, endSideOffsetValue);
				}
			}

	    	// Separate clones keep previousLocation and currentLocation from sharing one mutable
	    	// object with startLocation.
	    	this.previousLocation = startLocation.clone();
        	this.currentLocation = startLocation.clone();

			if (this.currentLocation == null) {
				return;
			}

    		// Unit direction from the start toward the target. If they coincide, normalizing a
    		// zero vector is avoided by falling straight down.
    		this.currentVelocity = this.target.toVector().subtract(this.currentLocation.toVector());
    		if (this.currentVelocity.lengthSquared() > 0) this.currentVelocity.normalize();
    		else this.currentVelocity = new AbstractVector(0, -1, 0); // This only happens if currentLocation == targetLoc

    		// Projectile angles
    		
    		// trajectory
    		if (ProjectileMechanic.this.projectileVelocityHorizOffset != null || ProjectileMechanic.this.projectileVelocityHorizNoise > 0) {
    			// The horizontal angle is a random value in [base, base + noise) plus any fixed
    			// offset in degrees, applied as a single rotation.
    			float noise = 0;
    			if (ProjectileMechanic.this.projectileVelocityHorizNoise > 0) {
    				noise = (float) (ProjectileMechanic.this.projectileVelocityHorizNoiseBase + Numbers.randomDouble() * ProjectileMechanic.this.projectileVelocityHorizNoise);
    			}
    			if (ProjectileMechanic.this.projectileVelocityHorizOffset != null) {
    				noise += ProjectileMechanic.this.projectileVelocityHorizOffset.get(context).getDegrees();
    			}
    			this.currentVelocity.rotate(noise);
    		}
    		// Vertical offset adds a slope to the unit vector's Y, then renormalizes. For example,
    		// slope 1 on (1,0,0) gives (1,1,0), which aims 45 degrees upward.
    		if (ProjectileMechanic.this.projectileVelocityVertOffset != null || ProjectileMechanic.this.projectileVelocityVertNoise > 0) {
    			float noise = 0;
    			if (ProjectileMechanic.this.projectileVelocityVertNoise > 0) {
    				noise = (float) (ProjectileMechanic.this.projectileVelocityVertNoiseBase + Numbers.randomDouble() * ProjectileMechanic.this.projectileVelocityVertNoise);
    			}
    			if (ProjectileMechanic.this.projectileVelocityVertOffset != null) {
    				noise += ProjectileMechanic.this.projectileVelocityVertOffset.get(context).getSlope();
    			}
    			this.currentVelocity.add(new AbstractVector(0f, noise, 0f)).normalize();
    		}

    		if (ProjectileMechanic.this.surfaceMode != ProjectileSurfaceMode.NONE) {
    			// Surface mode snaps the height to the block's integer Y plus heightFromSurface,
    			// e.g. 64.7 with 0.5 becomes 64.5. It also flattens the direction so travel is
    			// horizontal.
    			this.currentLocation.setY((int) this.currentLocation.getY() + ProjectileMechanic.this.heightFromSurface.get(context));
    			this.currentVelocity.setY(0).normalize();
    		}
    		
			// With powerAffectsVelocity, power is already part of velocityMagnitude.
			this.currentVelocity.multiply(this.velocityMagnitude);
			// Gravity is applied once here, so the very first move already sinks.
			if (this.gravity != 0) this.currentVelocity.setY(this.currentVelocity.getY() - this.gravity);

			this.isArrowBullet = ProjectileMechanic.this.bulletType.isPresent() && ProjectileMechanic.this.bulletType.get() == ProjectileBulletType.ARROW;

			// The bullet visual is created from the configured factory only when one exists.
			if (ProjectileMechanic.this.bullet != null) {
            	this.bullet = ProjectileMechanic.this.bullet.create(this, null);
            }
		}

        /**
         * Takes a per-second speed and converts it like projectileStart does. It keeps the current
         * direction and replaces the length, e.g. 10 becomes 0.5 per tick at 20 ticks per second.
         */
        public void setVelocity(float value) {
        	this.velocityMagnitude = value / this.ticksPerSecond;
        	if (ProjectileMechanic.this.tickInterpolation > 0) {
        		this.velocityMagnitude /= ProjectileMechanic.this.tickInterpolation + 1;
        	}
        	this.currentVelocity = this.currentVelocity.normalize().multiply(this.velocityMagnitude);
        }
        
        /**
         * Scales the stored magnitude and the vector together so they stay in proportion.
         */
        public void multiplyVelocity(float v) {
        	this.velocityMagnitude *= v;
        	this.currentVelocity = this.currentVelocity.multiply(v);
        }
        
        public void addVelocity(final float v) {
        	float amount = v;
        	if (ProjectileMechanic.this.tickInterpolation > 0) {
        		amount /= ProjectileMechanic.this.tickInterpolation + 1;
        	}
        	// The stored magnitude rises by amount divided by ticksPerSecond. For example, 0.5
        	// plus an amount of 2 at 20 ticks per second gives 0.6.
        	this.velocityMagnitude = ((this.velocityMagnitude * this.ticksPerSecond) + amount) / this.ticksPerSecond;

        	// A zero velocity has no direction to add along, so the vector is left unchanged.
        	if (this.currentVelocity.lengthSquared() != 0) {
        		final AbstractVector normalizedVelocity = this.currentVelocity.clone().normalize();
        		final AbstractVector flatAmountVector =  normalizedVelocity.multiply(amount);
            	this.currentVelocity.add(flatAmountVector);
        	}
        } 
        
        /**
         * The value is taken as already per tick: it is divided only by tickInterpolation + 1,
         * never by ticksPerSecond.
         */
        public void setGravity(float p) {
        	if (ProjectileMechanic.this.tickInterpolation > 0) {
        		p /= ProjectileMechanic.this.tickInterpolation + 1;
        	}
        	this.gravity = p;
        }
        
        /**
         * A pure factor, so it needs no tick scaling.
         */
        public void multiplyGravity(float p) {
        	this.gravity *= p;
        }
        
        public void addGravity(float g) {
        	if (ProjectileMechanic.this.tickInterpolation > 0) {
        		g /= ProjectileMechanic.this.tickInterpolation + 1;
        	}
        	this.gravity += g;
        } 
        
        /**
         * TRUE always raytraces and FALSE never does; PLAYERS_ONLY raytraces only when the caster
         * is a player. && binds tighter than ||.
         */
        private boolean isHighAccuracy() {
        	return ProjectileMechanic.this.highAccuracyMode == ProjectileTriOption.TRUE 
        		|| ProjectileMechanic.this.highAccuracyMode == ProjectileTriOption.PLAYERS_ONLY && data.getCaster().getEntity().isPlayer();
        }

		@Override
		public void projectileMove() {
        	// The pre-move position feeds the raytrace, the bounce collision test and the
        	// step-back on ground stops.
        	this.previousLocation = this.currentLocation.clone();
        	this.currentLocation.add(this.currentVelocity);

        	if (isHighAccuracy()) {
        		// Traces the segment just travelled, ignoring fluids, so a fast projectile cannot
        		// skip over a thin block between two steps.
        		RayTraceResult traceResult = ProjectileMechanic.this.getPlugin().getVolatileCodeHandler().getWorldHandler().rayTraceBlock(previousLocation,
        				currentLocation, FluidCollisionMode.NEVER, true);

        		if (traceResult != null) {
        			if (traceResult != null && traceResult.getHitBlock() != null && !traceResult.getHitBlock().isEmpty()) {
            			AbstractLocation hitLocation = BukkitAdapter.adapt(traceResult.getHitPosition()).toLocation(currentLocation.getWorld());
            			// Only hits no farther than this step's end point count.
            			if (previousLocation.distanceSquared(hitLocation) <= previousLocation.distanceSquared(currentLocation)) {
            				
            				// If stopping is allowed there, the projectile is pulled back to the
            				// hit point. Otherwise, unless it stops on ground, the on-hit-block
            				// skill fires and the projectile keeps flying.
            				if (canStopAtLocation(data, hitLocation)) {
	        					currentLocation = hitLocation;
	        				} else if (!stopOnHitGround && onHitBlockSkill.isPresent()
	        						&& onHitBlockSkill.get().isUsable(data)) {
	        					SkillMetadata sData = data.deepClone();
	        					AbstractLocation skillLocation = this.isArrowBullet ? this.previousLocation.clone() : this.currentLocation.clone();
	        					onHitBlockSkill.get().execute(sData.setOrigin(skillLocation).setLocationTarget(skillLocation));
	        				}
	        			}
            		}
        		}
        	}

        	// Hugging is re-evaluated only when the projectile enters a new block column in X or
        	// Z; moves within one column keep their height.
        	if (ProjectileMechanic.this.surfaceMode != ProjectileSurfaceMode.NONE) {
        		if (this.currentLocation.getBlockX() != this.previousLocation.getBlockX() || this.currentLocation.getBlockZ() != this.previousLocation.getBlockZ()) {
        			// Samples the block heightFromSurface below the projectile, where the surface
        			// should be.
        			Block b = BukkitAdapter.adapt(this.currentLocation).subtract(0, ProjectileMechanic.this.heightFromSurface.get(context), 0).getBlock();
        			// Open ground below means a drop: it descends one block per attempt until it
        			// finds a non-pathable block, up to maxDropHeight attempts, e.g. 10. If no
        			// floor is found it terminates.
        			if (BlockUtil.isPathable(b, ProjectileMechanic.this.surfaceMode)) {
        				int attempts = 0;
        				boolean ok = false;
        				while (attempts++ < ProjectileMechanic.this.maxDropHeight.get(context)) {
        					b = b.getRelative(BlockFace.DOWN);
        					if (!BlockUtil.isPathable(b, ProjectileMechanic.this.surfaceMode)) {
        						ok = true;
        						break;
        					} else {
        						this.currentLocation.subtract(0, 1, 0);
        					}
        				}
        				if (!ok) {
        					this.terminate();
        					return;
        				}
        			} else {
        				// Blocked ground means a climb: it rises one block per attempt until it
        				// finds a pathable block, up to maxClimbHeight attempts, e.g. 3, or else
        				// it terminates.
        				int attempts = 0;
        				boolean ok = false;
        				while (attempts++ < ProjectileMechanic.this.maxClimbHeight.get(context)) {
        					b = b.getRelative(BlockFace.UP);
           					this.currentLocation.add(0, 1, 0);
        					if (BlockUtil.isPathable(b)) {
        						ok = true;
        						break;
        					}
        				}
        				if (!ok) {
        					this.terminate();
        					return;
        				}
        			}
        			// Re-snaps to the new surface using the same integer Y plus offset rule as at
        			// launch.
        			this.currentLocation.setY((int) this.currentLocation.getY() + ProjectileMechanic.this.heightFromSurface.get(context));
        		}
        	} else {
        		// Outside surface mode, gravity changes the velocity after this step's move, so it
        		// takes effect on the next step.
        		if (this.gravity != 0) this.currentVelocity.setY(this.currentVelocity.getY() - this.gravity);
        	}        	
        	
        	// Bouncing needs MythicBukkit.isVolatile to return true. When bouncing is active, the
        	// stop-on-ground branch below is never checked.
        	if (ProjectileMechanic.this.bounce && MythicBukkit.isVolatile()) {
				try {
					if (this.handleBounce()) {
						this.executeProjectileSkill(ProjectileMechanic.this.onBounceSkill, data, false);
					}
				} catch (IllegalArgumentException ex) {
					// The error logged here points to a zero bounding box (hit radius) as the
					// likely cause.
					MythicLogger.errorMechanicConfig(ProjectileMechanic.this, ProjectileMechanic.this.config, "An error occurred while calculating projectile bounce (did you set the bounding box to zero?)");
					ex.printStackTrace();
				}
			} else if (ProjectileMechanic.this.stopOnHitGround && !BlockUtil.isPathable(BukkitAdapter.adapt(this.currentLocation).getBlock(), this)) {
				// If stopping is refused here, the method returns without terminating and the
				// projectile continues.
				if (!ProjectileMechanic.this.canStopAtLocation(data, this.currentLocation)) {
					return;
				}
				if (ProjectileMechanic.this.onHitBlockSkill.isPresent()
					&& ProjectileMechanic.this.onHitBlockSkill.get().isUsable(data)) {
						SkillMetadata sData = data.deepClone();
						AbstractLocation skillLocation = this.isArrowBullet ? this.previousLocation.clone() : this.currentLocation.clone();
						ProjectileMechanic.this.onHitBlockSkill.get().execute(sData.setOrigin(skillLocation).setLocationTarget(skillLocation));
				}
				// Moves back to the last position before entering the block, so the projectile
				// ends outside it.
				this.currentLocation = previousLocation;
				this.terminate();
		    }
		}

		@Override
		public void projectileTick() {
        	// OnTick skill
        	if (ProjectileMechanic.this.onTickSkill.isPresent()
        			&& ProjectileMechanic.this.onTickSkill.get().isUsable(context.skillMetadata())) {
        		
        		// The on-tick skill gets a target-free copy with the current point as both origin
        		// and only location target, so the caster's metadata is not altered.
        		SkillMetadata sData = data.deepCloneNoTargets();
        		AbstractLocation location = this.isArrowBullet ? this.previousLocation.clone() : this.currentLocation.clone();
        		sData.setLocationTargets(Collections.singletonList(location));
        		sData.setOrigin(location);
        		ProjectileMechanic.this.onTickSkill.get().execute(sData);
        	}
        	
        	// Collect targets inside the hitbox
			this.evaluateTargetsInBB();
        
        	// Hit if target is hittable
        	if (!this.targets.isEmpty()) {
        		// Every collected target is hit together in one on-hit execution.
        		this.doHit(targets);
        	
	        	// Stop on entity hit
				for (AbstractEntity target : this.targets) {
	        		// The projectile stops at the first target that canStopAtEntity accepts.
	        		// Targets that are not accepted are still hit, but flight continues.
	        		if (ProjectileMechanic.this.canStopAtEntity(data, target)) {
	        			this.terminate();
	        			break;
	        		}
	        	}        	
        	}
			// Cleared each tick so the next tick collects its targets afresh.
			this.targets.clear();
        }

        private void doHit(final Collection<AbstractEntity> targets) {
        	// Records that at least one entity was hit.
        	this.hasHitEntity = true;
        	
        	// Variable
			this.applyHitboxVariable(this.data, targets);
            
            // On hit skill
            if (ProjectileMechanic.this.onHitSkill.isPresent()) {
                // The targets are copied into a new list, so the clear in projectileTick cannot
                // empty the skill's targets.
                SkillMetadata sData = data.deepCloneNoTargets();
                sData.setEntityTargets(new ArrayList<>(targets));
                sData.setOrigin(this.currentLocation.clone());
                // Usability is checked on the prepared copy with its targets and origin, not on
                // the original metadata.
                if (ProjectileMechanic.this.onHitSkill.get().isUsable(sData)) {
                    ProjectileMechanic.this.onHitSkill.get().execute(sData);
                }
            }
        }       
        
        /**
         * Cancelling is the same as terminating, and getCancelled reports termination.
         */
        @Override
        public void setCancelled() {
        	this.terminate();
        }
        
		@Override
        public boolean getCancelled() {
            return components.hasTerminated();
        }
		
		/**
         * Reflects the velocity off the block face hit with the largest velocity component.
         * Returns whether a bounce happened.
         */
        public boolean handleBounce() {
			float hitRadius = ProjectileMechanic.this.hitRadius.get(context);
			float verticalHitRadius = ProjectileMechanic.this.verticalHitRadius.get(context);

        	// Box centred on the current location, extending hitRadius horizontally and
        	// verticalHitRadius vertically.
        	BoundingBox boundingBox = BoundingBox.of(BukkitAdapter.adapt(this.currentLocation), hitRadius, verticalHitRadius, hitRadius);
        	BlockFace collided = null;
			double maxMagnitude = 0;

			// Among the faces touched, the one whose axis has the largest velocity component wins.
			// Ties keep the earlier face, and faces other than the six listed are ignored.
			for (PhysicsCollision collision : CollisionHelper.getCollisions(currentVelocity, boundingBox, previousLocation)) {
				switch (collision.getBlockFace()) {
					case NORTH -> {
						double magnitude = Math.abs(currentVelocity.getZ());
						if (magnitude > maxMagnitude) {
							maxMagnitude = magnitude;
							collided = BlockFace.NORTH;
						}
					}
					case EAST -> {
						double magnitude = Math.abs(currentVelocity.getX());
						if (magnitude > maxMagnitude) {
							maxMagnitude = magnitude;
							collided = BlockFace.EAST;
						}
					}
					case SOUTH -> {
						double magnitude = Math.abs(currentVelocity.getZ());
						if (magnitude > maxMagnitude) {
							maxMagnitude = magnitude;
							collided = BlockFace.SOUTH;
						}
					}
					case WEST -> {
						double magnitude = Math.abs(currentVelocity.getX());
						if (magnitude > maxMagnitude) {
							maxMagnitude = magnitude;
							collided = BlockFace.WEST;
						}
					}
					case UP -> {
						double magnitude = Math.abs(currentVelocity.getY());
						if (magnitude > maxMagnitude) {
							maxMagnitude = magnitude;
							collided = BlockFace.UP;
						}
					}
					case DOWN -> {
						double magnitude = Math.abs(currentVelocity.getY());
						if (magnitude > maxMagnitude) {
							maxMagnitude = magnitude;
							collided = BlockFace.DOWN;
						}
					}
					default -> {
					}
				}
			}

			// No touched face means no bounce this step.
			if (collided == null) {
				return false;
			}
			switch(collided) {
    			// Reflection happens only when moving into the face. For example, a Z velocity of
    			// 0.4 becomes -0.398.
    			case NORTH: //-z
    				if (currentVelocity.getZ() > 0)
    					currentVelocity.setZ(currentVelocity.getZ() * -.995);
    				break;
    			case EAST: // +x
    				if (currentVelocity.getX() < 0)
    					currentVelocity.setX(currentVelocity.getX() * -.995);
    				break;
    			case SOUTH: // +z
    				if (currentVelocity.getZ() < 0)
    					currentVelocity.setZ(currentVelocity.getZ() * -.995);
    				break;
    			case WEST: // -x
    				if (currentVelocity.getX() > 0)
    					currentVelocity.setX(currentVelocity.getX() * -.995);
    				break;
    			// Hitting a floor reflects the fall at 0.8. A fall slower than gravity is zeroed
    			// and reported as no bounce, e.g. with gravity 0.05, -0.03 stops while -0.2
    			// becomes 0.16.
    			case UP: // +y
    				if (currentVelocity.getY() < 0) {
	    				if (currentVelocity.getY() <= -1 * this.gravity) {
	    					currentVelocity.setY(currentVelocity.getY() * -.8);
	    				} else {
	    					currentVelocity.setY(0);
	    					return false;
	    				}
    				}
    				break;
    			case DOWN: // -y
    				if (currentVelocity.getY() > 0)
    					currentVelocity.setY(currentVelocity.getY() * -.95);
    				break;
    			default:
    				break;
    		}
    		// The whole vector is then scaled by bounceVelocity, default 0.9, even when the face
    		// test did not flip a component. The method still returns true in that case.
    		currentVelocity.multiply(ProjectileMechanic.this.bounceVelocityMod.get(context));
    		return true;
    	}
    }
}
