/*
 * Launches a scripted projectile and steps it through the world until it hits something or is
 * stopped. The constructor reads the options once, and each cast creates a
 * ProjectileMechanicTracker around a PlaceholderContext whose location is the aim point. The
 * tracker's projectileStart sets the start point, direction, per-step speed and gravity.
 * projectileMove advances the projectile and handles ray tracing, surface hugging, gravity,
 * bouncing or stopping on the ground, and projectileTick runs the tick skill and entity hits.
 * Speed and gravity are kept per step, so the runtime setters convert their input to the same
 * units.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.numbers.Angle;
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

@MythicMechanic(author = "Ashijin", name = "projectile", aliases = {"p"}, description = "Launches a custom projectile at the target")
public class ProjectileMechanic extends Projectile implements ITargetedEntitySkill, ITargetedLocationSkill {

    // NORMAL flies from the caster or the skill origin toward the target. METEOR starts
    // heightFromSurface above the target with zero speed, so only gravity moves it.
    protected enum ProjectileType {
        NORMAL,
        METEOR
    }

    @MythicField(name = "type", description = "The type of the projectile, NORMAL or METEOR", defValue = "NORMAL")
    protected ProjectileType type;

    // Stays null when no gravity option is given. In NORMAL mode that means no gravity; in METEOR
    // mode the velocity option is used as the fall acceleration instead.
    @MythicField(name = "gravity", aliases = {"g"}, description = "The gravity modifier the projectile uses", defValue = "0")
    protected PlaceholderFloat projectileGravity;
    // Bouncing only happens when MythicBukkit.isVolatile() is true. When it does, it replaces the
    // stop-on-ground check in projectileMove.
    @MythicField(name = "bounces", aliases = {"bounce"}, description = "The projectile can bounce", defValue = "false", premium = true)
    protected boolean bounce;
    // Scales the whole velocity vector after each bounce, so 0.9 keeps 90 percent of the speed on
    // every axis.
    @MythicField(name = "bounceVelocity", aliases = {"bv"}, description = "The velocity modifier of the bounce", defValue = "0.9")
    protected float bounceVelocityMod;

    // TRUE always ray traces each step and PLAYERS_ONLY ray traces only when the caster's entity
    // is a player. The default drops to FALSE when hugSurface is on.
    @MythicField(name = "highaccuracymode", aliases = {"ham"}, description = "Whether to use high-accuracy mode, which raytraces every tick to ensure the projectile cannot ever go anything", defValue = "PLAYERS_ONLY")
    protected ProjectileTriOption highAccuracyMode;

    @MythicFields({
            @MythicField(name = "hugSurface", aliases = {"hs"}, description = "Whether the projectile will hug the surface", defValue = "false"),
            @MythicField(name = "hugLiquid", aliases = {"hugWater", "hugLava"}, description = "If hugSurface is set, determines whether the projectile will hug liquid", defValue = "false")
    })
    @Getter
    protected ProjectileSurfaceMode surfaceMode = ProjectileSurfaceMode.NONE;


    @MythicField(name = "heightFromSurface", aliases = {"hfs"}, description = """
        The offset depends on the type of the projectile and if hugSurface is set.
        NORMAL - how high above the surface the projectile will glide.
        METEOR - how high above the surface the projectile starts above the target
    """, defValue = "0.5")
    protected float heightFromSurface;


    // Serves as the bound of a one-block-per-attempt loop whose counter is compared before it is
    // incremented. A value of 3 allows three steps up, and a fractional value such as 3.5 allows
    // four.
    @MythicField(name = "maxClimbHeight", aliases = {"mch"}, description = "The number of attempts the projectile will try to increase its y-location before terminating the projectile", defValue = "3")
    protected float maxClimbHeight;

    // Same loop rule as maxClimbHeight, but for steps down, so the default 10 lets the projectile
    // fall ten blocks before it is terminated.
    @MythicField(name = "maxDropHeight", aliases = {"mdh"}, description = "The number of attempts the projectile will try to decrease its y-location before terminating the projectile", defValue = "10")
    protected float maxDropHeight;

    public ProjectileMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        String type = mlc.getString("type", "NORMAL");
        // An unknown type name throws IllegalArgumentException out of the constructor. Unlike
        // highAccuracyMode, it has no fallback.
        this.type = ProjectileType.valueOf(type.toUpperCase());
        this.projectileGravity = mlc.getPlaceholderFloat(new String[]{"gravity", "g"}, null);

        this.bounce = mlc.getBoolean(new String[]{"bounces", "bounce"}, false);
        this.bounceVelocityMod = mlc.getFloat(new String[]{"bouncevelocity", "bv"}, 0.9F);

        boolean hugSurface = mlc.getBoolean(new String[]{"hugsurface", "hs"}, false);
        this.heightFromSurface = mlc.getFloat(new String[]{"heightfromsurface", "hfs"}, 0.5F);

        this.maxClimbHeight = mlc.getFloat(new String[]{"maxclimbheight", "mch"}, 3.0F);
        this.maxDropHeight = mlc.getFloat(new String[]{"maxdropheight", "mdh"}, 10.0F);

        String highAccuracyDefault = "PLAYERS_ONLY";
        // Hugging a surface only changes the default; an explicit highAccuracyMode option still
        // overrides it.
        if (hugSurface) {
            highAccuracyDefault = "FALSE";
            boolean hugWater = mlc.getBoolean(new String[]{"hugliquid", "hugwater", "huglava"}, false);
            if (hugWater) {
                this.surfaceMode = ProjectileSurfaceMode.WATER;
            } else {
                this.surfaceMode = ProjectileSurfaceMode.SURFACE;
            }
        }

        String highAccuracyMode = mlc.getString(new String[]{"highaccuracymode", "ham"}, highAccuracyDefault);
        // A bad value is logged and replaced with PLAYERS_ONLY, even when hugSurface would have
        // defaulted to FALSE.
        try {
            this.highAccuracyMode = ProjectileTriOption.valueOf(highAccuracyMode.toUpperCase());
        } catch (Throwable ex) {
            MythicLogger.errorMechanic(this, "Invalid input for highAccuracyMode option '" + highAccuracyMode + "'");
            this.highAccuracyMode = ProjectileTriOption.PLAYERS_ONLY;
        }
    }


    // Inner class, so each tracker reads the outer mechanic's configured fields directly. Each
    // cast creates one tracker, and that tracker holds that projectile's mutable state.
    public class ProjectileMechanicTracker extends ProjectileTracker {

        /**
         * Amount subtracted from the velocity's Y each step, in blocks per step. It is per step,
         * not per second.
         */
        private float gravity = 0.0f;
        private float bounciness = 0.0f;
        private boolean isArrowBullet;
        /**
         * Aim point. endSideOffset can move it sideways during projectileStart.
         */
        private AbstractLocation target;

        public ProjectileMechanicTracker(PlaceholderContext context) {
            super(context);
            // This location has already been raised by targetYOffset in castAtLocation.
            target = context.location();

            if (bounce) {
                bounciness = projectileVelocity.get(context);
            }
            this.start();
        }


        @Override
        public void projectileStart() {
            // The meteor's direction from start to target is straight down, but the speed is zero.
            // Its first step is just minus gravity, and then gravity grows it each step. For
            // example, a value of 10 with ticksPerSecond at 20 gives 0.5 more downward speed each
            // step. This branch skips the tickInterpolation split.
            if (type == ProjectileType.METEOR) {
                this.startLocation = target.clone();
                this.startLocation.add(0.0, heightFromSurface, 0.0);

                if (projectileGravity != null) {
                    gravity = projectileGravity.get(context);
                } else {
                    gravity = projectileVelocity.get(context);
                }
                gravity /= ticksPerSecond;
                velocityMagnitude = 0.0;
            } else {
                // sourceIsOrigin launches from the skill's origin location rather than the
                // caster's current position.
                if (sourceIsOrigin) {
                    this.startLocation = context.skillMetadata().getOrigin().clone();
                } else {
                    this.startLocation = context.meta().getCaster().getEntity().getLocation().clone();
                }

                // Converts blocks per second to blocks per step. For example, 10 at 20 ticks per
                // second gives 0.5.
                velocityMagnitude = projectileVelocity.get(context) / ticksPerSecond;

                if (projectileGravity != null) {
                    gravity = projectileGravity.get(context) / ticksPerSecond;
                } else {
                    gravity = 0.0f;
                }

                if (powerAffectsVelocity) {
                    velocityMagnitude *= power;
                }

                // Each tick is split into tickInterpolation+1 steps, so speed and gravity are
                // split too. With interpolation 1, 0.5 per tick becomes 0.25 per step, and the
                // distance per tick stays the same.
                if (tickInterpolation > 0) {
                    velocityMagnitude /= tickInterpolation + 1;
                    gravity /= (tickInterpolation + 1);
                }

                double syo = startYOffset.get(context);
                // Zero offsets skip the work, so a plain launch keeps the exact source location.
                if (syo != 0) {
                    startLocation.setY(startLocation.getY() + syo);
                }

                double sfo = startForwardOffset.get(context) * -1;
                if (sfo != 0.0) {
                    startLocation = MythicUtil.move(faulty, startLocation, sfo, 0, 0);
                }

                double sso = startSideOffset.get(context);
                if (sso != 0.0) {
                    startLocation = MythicUtil.move(faulty, startLocation, 0, 0, sso);
                }

                double eso = endSideOffset.get(context);
                // The target is given the launch facing first, so its sideways shift is measured
                // relative to the shot's direction rather than the target's own facing.
                if (eso != 0.0) {
                    this.target.setDirection(this.startLocation.getDirection());
                    target = MythicUtil.move(faulty, target, 0, 0, eso);
                }
            }
            // These are separate clones because later code changes currentLocation in place and
            // must not change the start or previous point.
            previousLocation = startLocation.clone();
            currentLocation = startLocation.clone();

            if (currentLocation == null)
                return;


            // Unit direction from start to target.
            this.currentVelocity = target.toVector().subtract(currentLocation.toVector());
            //Normalize the vector with the current velocity
            if (this.currentVelocity.lengthSquared() > 0) {
                this.currentVelocity.normalize();
            } else {
                // When the start and target coincide, the direction is undefined, so straight down
                // is used.
                currentVelocity = new AbstractVector(0, -1, 0);
            }

            //Check if there is any horizontal noise
            if (projectileVelocityHorizOffset != null || (projectileVelocityHorizNoise > 0)) {
                float randomNoise = 0;
                if (projectileVelocityHorizNoise > 0) {
                    randomNoise = (float) (projectileVelocityHorizNoiseBase + Numbers.randomDouble() * projectileVelocityHorizNoise);
                }

                float finalNoise = 0;
                if (projectileVelocityHorizOffset != null) {
                    finalNoise = (float) (projectileVelocityHorizOffset.get(context).getDegrees() + randomNoise);
                } else {
                    finalNoise = randomNoise;
                }

                currentVelocity.rotate(finalNoise);
            }

            // The vertical change is added to the Y of the unit direction and then renormalized.
            // For example, (1,0,0) plus 1 becomes (1,1,0), which normalizes to about
            // (0.707,0.707,0), a 45 degree climb.
            if (projectileVelocityVertOffset != null || (projectileVelocityVertNoise > 0)) {
                float randomNoise = 0;
                if (projectileVelocityVertNoise > 0) {
                    randomNoise = (float) (projectileVelocityVertNoiseBase + Numbers.randomDouble() * projectileVelocityVertNoise);
                }

                float finalNoise = 0;
                if (projectileVelocityVertOffset != null) {
                    finalNoise = (float) (randomNoise + projectileVelocityVertOffset.get(context).getSlope());
                } else {
                    finalNoise = randomNoise;
                }

                currentVelocity.add(new AbstractVector(0, finalNoise, 0)).normalize();
            }

            // Hugging projectiles snap to the block floor plus the glide height and travel level.
            // Gravity and vertical aim are then ignored in flight.
            if (surfaceMode != ProjectileSurfaceMode.NONE) {
                currentLocation.setY(Math.floor(currentLocation.getY()) + heightFromSurface);
                currentVelocity.setY(0).normalize();
            }

            // With powerAffectsVelocity, power is already part of velocityMagnitude.
            this.currentVelocity.multiply(velocityMagnitude);
            // Gravity is applied once here, so the very first move already includes one step of
            // fall.
            if (gravity != 0.0f) {
                this.currentVelocity.setY(this.currentVelocity.getY() - gravity);
            }

            // Arrow bullets report hit and tick positions at previousLocation instead of
            // currentLocation.
            isArrowBullet = bulletType.isPresent() && bulletType.get() == ProjectileBulletType.ARROW;

            if (ProjectileMechanic.this.bullet != null) {
                // Each tracker gets its own bullet instance, built from the mechanic's bullet
                // template.
                this.bullet = ProjectileMechanic.this.bullet.create(this, null);
            }
        }

        /**
         * Takes a speed in blocks per second and converts it like projectileStart does, keeping
         * the current direction. For example, 20 at 20 ticks per second with interpolation 1 gives
         * 0.5 per step.
         */
        public void setVelocity(float v) {
            velocityMagnitude = v / ticksPerSecond;

            if (tickInterpolation > 0) {
                velocityMagnitude /= (tickInterpolation + 1);
            }

            this.currentVelocity = this.currentVelocity.normalize().multiply(this.velocityMagnitude);
        }

        /**
         * The factor has no units, so no tick or interpolation conversion is needed.
         */
        public void multiplyVelocity(float v) {
            velocityMagnitude *= v;
            this.currentVelocity = this.currentVelocity.multiply(v);
        }

        public void addVelocity(float v) {
            if (tickInterpolation > 0) {
                v /= (tickInterpolation + 1);
            }
            // Keeps velocityMagnitude and the vector in per-tick units, scaling v by
            // ticksPerSecond.
            velocityMagnitude = (velocityMagnitude * ticksPerSecond + v) / ticksPerSecond;

            //If velocity is not zero
            if (this.currentVelocity.lengthSquared() != 0) {
                // A zero vector has no direction to push along, so a stopped projectile updates
                // its magnitude but does not move.
                AbstractVector normalizedVelocity = this.currentVelocity.clone().normalize();
                AbstractVector flatAmountVector = normalizedVelocity.multiply(v / ticksPerSecond);
                this.currentVelocity.add(flatAmountVector);
            }
        }

        /**
         * Unlike projectileStart, the value is not divided by ticksPerSecond, only split across
         * interpolation steps, so it is taken as per-tick gravity.
         */
        public void setGravity(float p) {
            if (tickInterpolation > 0) {
                p /= (tickInterpolation + 1);
            }

            gravity = p;
        }

        public void multiplyGravity(float p) {
            gravity *= p;
        }

        public void addGravity(float g) {
            if (tickInterpolation > 0) {
                g /= (tickInterpolation + 1);
            }

            gravity += g;
        }

        /**
         * Depends on the caster at each call, so it reflects the caster's current entity.
         */
        private boolean isHighAccuracy() {
            return (highAccuracyMode == ProjectileTriOption.TRUE) || (highAccuracyMode == ProjectileTriOption.PLAYERS_ONLY && data.getCaster().getEntity().isPlayer());
        }

        @Override
        public void projectileMove() {
            // The previous point has to be captured before moving, because the ray trace and the
            // block-column checks below compare the old and new positions.
            previousLocation = currentLocation.clone();
            currentLocation.add(currentVelocity);

            if (isHighAccuracy()) {
                // Fluids are ignored, so only solid blocks crossed during the step count.
                RayTraceResult traceResult = getPlugin().getVolatileCodeHandler().getWorldHandler().rayTraceBlock(previousLocation, currentLocation, FluidCollisionMode.NEVER, true);
                if (traceResult != null && traceResult.getHitBlock() != null && !traceResult.getHitBlock().isEmpty()) {
                    AbstractLocation hitLocation = BukkitAdapter.adapt(traceResult.getHitPosition()).toLocation(currentLocation.getWorld());
                    // Hits farther away than the step's end point are ignored.
                    if (previousLocation.distanceSquared(hitLocation) <= previousLocation.distanceSquared(currentLocation)) {
                        if (stopOnHitGround) {
                            // The projectile is pulled back to the hit surface. The
                            // stopOnHitGround check below then decides whether it ends there.
                            currentLocation = hitLocation;
                        } else {
                            // Without stopOnHitGround, the projectile passes through and only the
                            // block-hit skill runs.
                            if (onHitBlockSkill.isPresent() && onHitBlockSkill.get().isUsable(data)) {
                                SkillMetadata sData = data.deepClone();
                                AbstractLocation hitBlockLocation;
                                if (isArrowBullet) {
                                    hitBlockLocation = previousLocation.clone();
                                } else {
                                    hitBlockLocation = currentLocation.clone();
                                }
                                onHitBlockSkill.get().execute(sData.setOrigin(hitBlockLocation).setLocationTarget(hitBlockLocation));
                            }
                        }
                    }
                }
            }

            if (surfaceMode != ProjectileSurfaceMode.NONE) {
                // The terrain is re-checked only when the projectile enters a new block column in
                // X or Z, not on every step.
                if (currentLocation.getBlockX() != previousLocation.getBlockX() || currentLocation.getBlockZ() != previousLocation.getBlockZ()) {
                    // This is the block at the surface level, found by subtracting the glide
                    // height from the current position.
                    Block b = BukkitAdapter.adapt(currentLocation).subtract(0, heightFromSurface, 0).getBlock();
                    // An open block under the projectile means the ground dropped away. The loop
                    // goes down one block per attempt until it finds a solid block, lowering the
                    // projectile each time. If no solid block is found within maxDropHeight, the
                    // projectile ends.
                    if (BlockUtil.isPathable(b, surfaceMode)) {
                        int attempts = 0;
                        boolean ok = false;
                        while (attempts++ < maxDropHeight) {
                            b = b.getRelative(BlockFace.DOWN);
                            if (!BlockUtil.isPathable(b, surfaceMode)) {
                                ok = true;
                                break;
                            }
                            currentLocation.subtract(0, 1, 0);
                        }
                        if (!ok) {
                            this.terminate();
                            return;
                        }

                    } else {
                        int attempts = 0;
                        boolean ok = false;
                        // A blocked surface means a rise. The loop goes up one block per attempt
                        // until it finds an open block, and ends the projectile after
                        // maxClimbHeight failures.
                        while (attempts++ < maxClimbHeight) {
                            b = b.getRelative(BlockFace.UP);
                            currentLocation.add(0, 1, 0);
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
                    // Re-snaps the height so the glide stays exactly heightFromSurface above the
                    // new floor.
                    currentLocation.setY(Math.floor(currentLocation.getY()) + heightFromSurface);
                }

            } else if (this.gravity != 0.0f) {
                this.currentVelocity.setY(this.currentVelocity.getY() - gravity);
            }

            // While bouncing, the stop-on-ground branch is not used, so ground contact only
            // deflects the projectile.
            if (bounce && MythicBukkit.isVolatile()) {
                try {
                    if (this.handleBounce()) {
                        executeProjectileSkill(onBounceSkill, data, false);
                    }
                } catch (IllegalArgumentException ex) {
                    // A zero hit radius makes a degenerate bounding box, and the resulting
                    // exception is logged here instead of breaking the step.
                    MythicLogger.errorMechanicConfig(ProjectileMechanic.this, config, "An error occurred while calculating projectile bounce (did you set the bounding box to zero?)");
                    ex.printStackTrace();
                }
            } else if (stopOnHitGround && !BlockUtil.isPathable(BukkitAdapter.adapt(currentLocation).getBlock(), ProjectileMechanic.this)) {
                if (onHitBlockSkill.isPresent() && onHitBlockSkill.get().isUsable(data)) {
                    SkillMetadata sData = data.deepClone();
                    AbstractLocation hitBlockLocation;
                    if (this.isArrowBullet) {
                        hitBlockLocation = previousLocation.clone();
                    } else {
                        hitBlockLocation = currentLocation.clone();
                    }
                    onHitBlockSkill.get().execute(sData.setOrigin(hitBlockLocation).setLocationTarget(hitBlockLocation));
                }
                this.currentLocation = previousLocation;
                this.terminate();
            }
        }

        @Override
        public void projectileTick() {

            // Runs every tick at the projectile's position, using a deep clone of the metadata so
            // the changed targets and origin do not leak into data.
            if (onTickSkill.isPresent() && onTickSkill.get().isUsable(context.skillMetadata())) {
                SkillMetadata sData = data.deepClone();
                AbstractLocation location;
                if (this.isArrowBullet) {
                    location = previousLocation.clone();
                } else {
                    location = currentLocation.clone();
                }
                sData.setLocationTargets(Collections.singletonList(location));
                sData.setOrigin(location);
                onTickSkill.get().execute(sData);
            }

            // evaluateTargetsInBB fills targets. All entities found this tick are hit together,
            // and then the projectile stops if any of them is allowed to stop it.
            evaluateTargetsInBB();
            if (!this.targets.isEmpty()) {
                this.doHit(targets);

                for (AbstractEntity target : targets) {
                    if (canStopAtEntity(data, target)) {
                        this.terminate();
                        break;
                    }
                }
            }

            // Cleared every tick so each tick's hit set starts empty and entities are found
            // afresh.
            this.targets.clear();
        }

        private void doHit(Collection<AbstractEntity> targets) {
            // Set even when no hit skill is configured.
            hasHitEntity = true;
            if (onHitSkill.isPresent()) {
                SkillMetadata sData = data.deepClone();
                // The skill runs once with every target in a fresh list, so later clearing of
                // targets does not affect it.
                sData.setEntityTargets(new ArrayList<>(targets));
                sData.setOrigin(currentLocation.clone());

                if (onHitSkill.get().isUsable(sData)) {
                    onHitSkill.get().execute(sData);
                }
            }
        }

        @Override
        public void setCancelled() {
            this.terminate();
        }

        /**
         * Cancellation and termination share the same state.
         */
        @Override
        public boolean getCancelled() {
            return components.hasTerminated();
        }

        public boolean handleBounce() {
            float hr = hitRadius.get(context);
            float vhr = verticalHitRadius.get(context);
            // The box extends hr horizontally and vhr vertically on each side of the current
            // point.
            BoundingBox bb = BoundingBox.of(BukkitAdapter.adapt(currentLocation), hr, vhr, hr);

            BlockFace collided = null;
            double bV = 0;

            // Among the faces touched, the one whose axis carries the largest speed wins. For
            // example, with velocity (0.3,-0.5,0) touching both EAST and UP, UP wins because 0.5
            // is greater than 0.3.
            for (PhysicsCollision collision : CollisionHelper.getCollisions(this.currentVelocity, bb, previousLocation)) {
                switch (collision.getBlockFace()) {
                    case NORTH:
                        double magnitude = Math.abs(this.currentVelocity.getZ());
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

            if (collided == null) {
                return false;
            }

            //Switch with face
            switch (collided) {
                case NORTH:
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
                        // A downward speed smaller than one step of gravity counts as resting. The
                        // projectile stops vertically, and there is no bounce event or damping.
                        // For example, with gravity 0.04, a Y speed of -0.03 rests, while -0.5
                        // becomes 0.4.
                        if (this.currentVelocity.getY() > gravity * -1.f) {

                            this.currentVelocity.setY(0);
                            return false;
                        } else {
                            this.currentVelocity.setY(this.currentVelocity.getY() * -0.8D);
                        }
                    }
                    break;
                case DOWN:
                    if (this.currentVelocity.getY() > 0) {
                        this.currentVelocity.setY(this.currentVelocity.getY() * -0.95);
                    }
                    break;
            }

            // Applies to every axis, including those not flipped. It also applies and reports a
            // bounce when the projectile was moving away from the chosen face.
            this.currentVelocity.multiply(bounceVelocityMod);
            return true;
        }
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        PlaceholderContext context = PlaceholderContext.builder()
                .meta(data)
                .location(target)
                .build();

        try {
            // The tracker is not stored here. Construction starts it, so SUCCESS means the
            // projectile launched, not that it hit.
            new ProjectileMechanicTracker(context.toBuilder().location(target.clone().add(0, targetYOffset.get(context), 0)).build());
        } catch (Exception ex) {
            MythicLogger.error("An error occurred executing a Projectile Mechanic", ex);
            return SkillResult.ERROR;
        }

        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Aims at half the entity's eye height above its location, for example 0.81 for an eye
        // height of 1.62. targetYOffset is added on top of that.
        return this.castAtLocation(data, target.getLocation().add(0, target.getEyeHeight() / 2.0D, 0));
    }
}
