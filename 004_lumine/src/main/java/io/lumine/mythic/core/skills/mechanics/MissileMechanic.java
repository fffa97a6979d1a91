/*
 * Implements a homing missile skill: each cast creates a MissileTracker that starts at the caster
 * or the skill origin and bends its path toward either a live entity or a fixed location. Options
 * are read once in the constructor into mechanic fields that every tracker of this mechanic reads,
 * while per-cast state such as velocity, inertia and target sits in the tracker. projectileStart
 * must run before projectileMove, because it sets the start and current locations and the velocity
 * that each move step reads. Along the way the missile can hug terrain, bounce off blocks or stop
 * on ground, and it runs configured sub-skills on tick, block hit, bounce and entity hit.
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
import org.bukkit.util.RayTraceResult;

@MythicMechanic(author = "Example Author", name = "missile", aliases = { "mi" },

        description = "Shoots a homing missile at the target")
public class MissileMechanic extends Projectile implements ITargetedEntitySkill, ITargetedLocationSkill {

    // Weight given to the missile's current heading when it turns; projectileMove scales the old
    // velocity by this before adding a unit pull toward the target, so larger values give wider,
    // slower turns. Read as a placeholder so it can depend on the caster and target.
    @MythicField(name = "inertia", aliases = { "intertia", "in" },
            description = "The inertia of the projectile",
            defValue = "1.5")
    protected PlaceholderFloat projectileInertia;

    // NONE unless hugSurface is set, in which case the constructor picks WATER when hugLiquid is
    // also set and SURFACE otherwise. Any mode other than NONE flattens the velocity and turns on
    // the terrain-following code in projectileMove.
    @MythicFields({
            @MythicField(name = "hugSurface", aliases = { "hs" },
                    description = "Whether the projectile will hug the surface",
                    defValue = "false"),
            @MythicField(name = "hugLiquid", aliases = { "hugWater", "hugLava" },
                    description = "If hugSurface is set, determines whether the projectile will hug liquid",
                    defValue = "false")
    })
    @Getter protected ProjectileSurfaceMode surfaceMode = ProjectileSurfaceMode.NONE;

    // When a surface mode is set, the missile's Y is snapped to the floor of its height plus this
    // value, so with 0.5 a missile at Y 64.3 is placed at 64.5.
    @MythicField(name = "heightFromSurface", aliases = { "hfs" },
            description =
                    """
                        The offset depends on the type of the projectile and if hugSurface is set.
                        NORMAL - how high above the surface the projectile will glide.
                        METEOR - how high above the surface the projectile starts above the target
                    """,
            defValue = "0.5")
    protected float heightFromSurface;

    // Upper bound on one-block upward steps the terrain-following loop tries; it is compared to an
    // int counter, so the default 3 allows three steps before the missile is terminated.
    @MythicField(name = "maxClimbHeight", aliases = { "mch" },
            description = "The number of attempts the projectile will try to increase its y-location before terminating the projectile",
            defValue = "3")
    protected float maxClimbHeight;

    // Upper bound on one-block downward steps the terrain-following loop tries before giving up
    // and terminating the missile.
    @MythicField(name = "maxDropHeight", aliases = { "mdh" },
            description = "The number of attempts the projectile will try to decrease its y-location before terminating the projectile",
            defValue = "10")
    protected float maxDropHeight;

    // Only takes effect when MythicBukkit.isVolatile() is true; in that case it also replaces the
    // stop-on-ground check in projectileMove.
    @MythicField(name = "bounces", aliases = { "bounce" },
            description = "The projectile can bounce",
            defValue = "false",
            premium = true)
    protected boolean bounce;

    // Multiplied into the velocity after a bounce, on top of the 0.995 reflection factor applied
    // in handleBounce.
    @MythicField(name = "bounceVelocity", aliases = { "bv" },
            description = "The velocity modifier of the bounce",
            defValue = "0.9")
    protected float bounceVelocityMod;

    // Resolved per cast by isHighAccuracy: TRUE always raytraces, PLAYERS_ONLY raytraces only when
    // the caster entity is a player.
    @MythicField(name = "highaccuracymode", aliases = { "ham" },
            description = "Whether to use high-accuracy mode, which raytraces every tick to ensure the projectile cannot ever go anything",
            defValue = "PLAYERS_ONLY")
    protected Projectile.ProjectileTriOption highAccuracyMode;

    // When set and the calling event is another ProjectileTracker, projectileStart copies that
    // tracker's velocity and leaves it unscaled.
    @MythicField(name = "startWithParentVelocity", aliases = { "swpv" },
            description = "If the missile is called by another projectile, should it start with the same velocity as the parent projectile?",
            defValue = "false")
    protected boolean startWithParentVelocity;

    // Reads every option from the line config after the base Projectile constructor; the
    // annotations above only describe the options, and these calls decide the real keys and
    // defaults.
    public MissileMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        // Overrides the base setting with a default of true, so this mechanic hits non-player
        // entities unless told otherwise.
        hitNonPlayers = mlc.getBoolean(new String[] {"hitnonplayers", "hnp"}, true);

        projectileInertia = mlc.getPlaceholderFloat(new String[] {"intertia", "inertia", "in"}, 1.5F);
        bounce = mlc.getBoolean(new String[] {"bounces", "bounce"}, false);
        bounceVelocityMod = mlc.getFloat(new String[] {"bouncevelocity", "bv"}, 0.9F);
        boolean hugSurface = mlc.getBoolean(new String[] {"hugsurface", "hs"}, false);
        heightFromSurface = mlc.getFloat(new String[] {"heightfromsurface", "hfs"}, 0.5F);
        maxClimbHeight = mlc.getFloat(new String[] {"maxclimbheight", "mch"}, 3F);
        maxDropHeight = mlc.getFloat(new String[] {"maxdropheight", "mdh"}, 10F);
        startWithParentVelocity = mlc.getBoolean(new String[] {"startWithParentVelocity", "swpv", "spv"}, false);

        // hugSurface changes this default to FALSE, but an explicit highAccuracyMode value in the
        // config still wins.
        String highAccuracyDefault = "PLAYERS_ONLY";


        if (hugSurface) {
            highAccuracyDefault = "FALSE";

            boolean hugWater = mlc.getBoolean(new String[] {"hugliquid", "hugwater", "huglava"}, false);
            if (hugWater) {
                surfaceMode = ProjectileSurfaceMode.WATER;
            }
            else {
                surfaceMode = ProjectileSurfaceMode.SURFACE;
            }
        }

        // The value is upper-cased before lookup, so "players_only" and "PLAYERS_ONLY" both
        // resolve; any name that is not an enum constant is logged and replaced by PLAYERS_ONLY.
        String highAccuracyMode = mlc.getString(new String[] {"highaccuracymode", "ham"}, highAccuracyDefault);
        try {
            this.highAccuracyMode = Projectile.ProjectileTriOption.valueOf(highAccuracyMode.toUpperCase());
        } catch(Throwable ex) {
            MythicLogger.errorMechanic(this, "Invalid input for highAccuracyMode option '" + highAccuracyMode + "'");
            this.highAccuracyMode = Projectile.ProjectileTriOption.PLAYERS_ONLY;
        }
    }

    // Builds and starts a tracker aimed at an entity; any exception while doing so is logged and
    // reported as ERROR instead of propagating to the skill system.
    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        try {
            new MissileTracker(data, target).start();
        } catch(Exception ex) {
            MythicLogger.error("An error occurred executing a Missile Mechanic", ex);
            return SkillResult.ERROR;
        }
        return SkillResult.SUCCESS;
    }

    // Same as castAtEntity but for a fixed location, so the tracker has no entity and never
    // terminates for a dead or invalid target.
    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        try {
            new MissileTracker(data, target).start();
        } catch(Exception ex) {
            MythicLogger.error("An error occurred executing a Missile Mechanic", ex);
            return SkillResult.ERROR;
        }
        return SkillResult.SUCCESS;
    }

    // Per-cast state of one missile in flight; being an inner class, it reads the enclosing
    // mechanic's parsed options directly.
    public class MissileTracker extends ProjectileTracker {

        /**
         * Copied from the mechanic at construction so setInertia, multiplyInertia and addInertia
         * change only this missile.
         */
        protected float inertia;
        /**
         * Null for location casts; projectileMove and getTarget branch on this to decide whether
         * to follow a moving entity.
         */
        protected AbstractEntity target = null;
        protected AbstractLocation targetLocation = null;
        /**
         * Height added to the target point each move, so the missile aims above the target's base
         * location.
         */
        protected double targetYOffset;

        /**
         * Evaluates inertia with the target entity in scope; the velocity computed here is
         * recomputed in projectileStart, so it only holds until the missile starts.
         */
        public MissileTracker(SkillMetadata data, AbstractEntity target) {
            super(data, target.getLocation());
            this.target = target;
            this.targetLocation = target.getLocation();
            this.inertia = projectileInertia.get(data, target);
            // Converts the configured speed per second into distance per step: with a speed of 20
            // and 20 ticks per second this gives 1.0, and with tickInterpolation 1 it is halved to
            // 0.5 because each tick is split into two steps.
            this.velocityMagnitude = projectileVelocity.get(data) / ticksPerSecond;
            if (tickInterpolation > 0) {
                this.velocityMagnitude /= tickInterpolation + 1;
            }
        }

        /**
         * Location variant: inertia is evaluated without an entity, and target stays null so the
         * aim point never moves.
         */
        public MissileTracker(SkillMetadata data, AbstractLocation target) {
            super(data, target);
            this.target = null;
            this.targetLocation = target;
            this.inertia = projectileInertia.get(data);
            this.velocityMagnitude = projectileVelocity.get(data) / ticksPerSecond;
            if (tickInterpolation > 0) {
                this.velocityMagnitude /= tickInterpolation + 1;
            }
        }

        /**
         * An entity target is re-read each call so the missile follows it as it moves; the fixed
         * location is cloned because projectileMove calls add and subtract on the result, which
         * would otherwise shift targetLocation itself.
         */
        public AbstractLocation getTarget() {
            if (target != null) return target.getLocation();
            else return targetLocation.clone();
        }

        /**
         * Sets the start point, aim offset, initial heading and speed, and creates the bullet; the
         * order matters because offsets move startLocation before previousLocation and
         * currentLocation are copied from it.
         */
        @Override
        public void projectileStart() {
            velocityMagnitude = projectileVelocity.get(data) / ticksPerSecond;
            if (tickInterpolation > 0) {
                velocityMagnitude /= tickInterpolation + 1;
            }

            if (fromOrigin) {
                startLocation = data.getOrigin().clone();
            } else {
                startLocation = data.getCaster().getEntity().getLocation().clone();
            }

            // A zero offset on an entity target means aim at eye height: with eyes at Y 65.6 and
            // feet at Y 64 the offset is 1.6. A location target uses the configured value as is,
            // including zero.
            double tyo = getTargetYOffset().get(data);
            if (target != null) {
                if (tyo == 0) {
                    targetYOffset = target.getEyeLocation().getY() - target.getLocation().getY();
                } else {
                    targetYOffset = tyo;
                }
            } else {
                targetYOffset = tyo;
            }

            //apply start offsets
            double syo = startYOffset.get(data);
            if (syo != 0) {
                startLocation.setY(startLocation.getY() + syo);
            }

            // The configured forward offset is negated before being handed to MythicUtil.move, and
            // the move is skipped entirely when it is zero.
            if (startForwardOffset.get(data) * -1F != 0) {
                startLocation = MythicUtil.move(faulty, startLocation, startForwardOffset.get(data) * -1F, 0, 0);
            }

            double sso = startSideOffset.get(data);
            if (sso != 0) {
                startLocation = MythicUtil.move(faulty, startLocation, 0, 0, sso);
            }

            // Both locations start as separate copies so later in-place changes to currentLocation
            // do not alter startLocation or previousLocation.
            previousLocation = startLocation.clone();
            currentLocation = startLocation.clone();

            // Initial heading precedence: an explicit start direction target first, then the
            // parent projectile's velocity when allowed, and otherwise straight at the target. The
            // first and last produce unit vectors that are scaled further down.
            if (projectileStartDirection.isPresent()) {
                AbstractLocation startVectorTarget = getPlugin().getSkillManager().getLocationTarget(projectileStartDirection.get(), data);
                currentVelocity = startVectorTarget.toVector()
                        .rotate(0.001F)
                        .subtract(currentLocation.toVector())
                        .normalize();
            }
            else if (startWithParentVelocity && data.getCallingEvent() instanceof ProjectileTracker projectileTracker) {
                currentVelocity = projectileTracker.getCurrentVelocity().clone();
            }
            else {
                currentVelocity = getTarget()
                        .toVector()
                        .rotate(0.001F)
                        .subtract(currentLocation.toVector())
                        .normalize();
            }

            currentLocation.setDirection(currentVelocity);

            // rotate horizontal
            if (projectileVelocityHorizOffset != null || projectileVelocityHorizNoise > 0) {
                float noise = 0f;
                if (projectileVelocityHorizNoise > 0) noise = (float) (projectileVelocityHorizNoiseBase + Numbers.randomDouble() * projectileVelocityHorizNoise);
                if (projectileVelocityHorizOffset != null) noise = (float) (noise + projectileVelocityHorizOffset.get(data).getDegrees());
                currentVelocity.rotate(noise);
            }
            // rotate vertical
            if (projectileVelocityVertOffset != null || projectileVelocityVertNoise > 0) {
                float noise = 0f;
                if (projectileVelocityVertNoise > 0) noise = (float) (projectileVelocityVertNoiseBase + Numbers.randomDouble() * projectileVelocityVertNoise);
                if (projectileVelocityVertOffset != null) noise = (float) (noise + projectileVelocityVertOffset.get(data).getSlope());
                currentVelocity.add(new AbstractVector(0, noise, 0)).normalize();
            }

            // Terrain-hugging missiles begin at a fixed height above the block they start in and
            // travel level; projectileMove keeps Y at zero in this mode.
            if (surfaceMode != ProjectileSurfaceMode.NONE) {
                currentLocation.setY(Math.floor(currentLocation.getY()) + heightFromSurface);
                currentVelocity.setY(0).normalize();
            }

            // Power is folded into the per-step speed before the vector is scaled, so both the
            // first step and later steering use the boosted speed.
            if (powerAffectsVelocity) {
                velocityMagnitude = velocityMagnitude * power;
            }

            // A velocity copied from a parent projectile already carries that projectile's speed,
            // so it is not rescaled here.
            if (!startWithParentVelocity) {
                currentVelocity.multiply(velocityMagnitude);
            }

            // Created last so the bullet sees the final start location and velocity.
            if (MissileMechanic.this.bullet != null) {
                bullet = MissileMechanic.this.bullet.create(this, target);
            }
        }

        /**
         * Evaluated on every move rather than once, so it follows the caster's current player
         * status.
         */
        private boolean isHighAccuracy() {
            return highAccuracyMode == Projectile.ProjectileTriOption.TRUE || (highAccuracyMode == Projectile.ProjectileTriOption.PLAYERS_ONLY && data.getCaster().getEntity().isPlayer());
        }

        /**
         * Advances one step, then steers, then handles block collisions, terrain following, bounce
         * or ground stop, and target loss. Any of these may call terminate and return early,
         * skipping the checks after it.
         */
        @Override
        public void projectileMove() {
            // Update current location and previous location
            this.previousLocation = this.currentLocation.clone();
            // The location moves by the velocity from the previous step before steering, so a
            // heading change only shows on the next step.
            this.currentLocation.add(currentVelocity);

            // Modify vector to target location
            this.currentVelocity.multiply(this.inertia);
            this.currentVelocity.add(getTarget().add(0, targetYOffset, 0).subtract(this.currentLocation.getX(), this.currentLocation.getY(), this.currentLocation.getZ()).toVector().normalize());

            if (surfaceMode != ProjectileSurfaceMode.NONE) {
                this.currentVelocity.setY(0);
            }

            // Normalize (and modulate) the vector
            this.currentVelocity.normalize().multiply(this.velocityMagnitude);

            // If High Accuracy Mode is enabled, raytrace from previous to current
            if (isHighAccuracy()) {
                // Raytraces the segment just travelled so fast missiles cannot skip past thin
                // blocks between two steps; fluids are ignored.
                RayTraceResult traceResult = getPlugin().getVolatileCodeHandler().getWorldHandler().rayTraceBlock(previousLocation, currentLocation, FluidCollisionMode.NEVER, true);
                if (traceResult != null && traceResult.getHitBlock() != null && !traceResult.getHitBlock().isEmpty()) {
                    AbstractLocation hitLocation = BukkitAdapter.adapt(traceResult.getHitPosition()).toLocation(currentLocation.getWorld());
                    BukkitAdapter.adapt(previousLocation);
                    BukkitAdapter.adapt(hitLocation);

                    // The hit only counts when it lies no farther from the previous point than the
                    // current point does, that is, within this step's segment.
                    if (previousLocation.distanceSquared(hitLocation) <= previousLocation.distanceSquared(this.currentLocation)) {
                        // With stopOnHitGround the missile is pulled back to the hit point, and
                        // the ground check further down then terminates it and runs the block-hit
                        // skill; otherwise the block-hit skill runs here and the missile keeps
                        // going.
                        if (stopOnHitGround) this.currentLocation = hitLocation;
                        else if (onHitBlockSkill.isPresent() && onHitBlockSkill.get().isUsable(data)) {
                            SkillMetadata sData = data.deepClone();
                            AbstractLocation location;
                            // Arrow bullets report the previous point, the last position before
                            // the block, while other bullets use the current point.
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

            // Terrain following runs only when the missile crosses into a new block column in X or
            // Z, so motion inside one column never changes its height.
            if (surfaceMode != ProjectileSurfaceMode.NONE &&
                    (currentLocation.getBlockX() != previousLocation.getBlockX() || currentLocation.getBlockZ() != previousLocation.getBlockZ())) {
                // Hug ground code
                Block b = BukkitAdapter.adapt(currentLocation).subtract(0, heightFromSurface, 0).getBlock();
                // Open space below: walk down until a non-pathable block is found, lowering the
                // missile one block for each open block passed. For example, from Y 64.5 with air
                // at 64 and 63 and stone at 62, it drops once to 63.5 and stops.
                if (BlockUtil.isPathable(b, surfaceMode)) {

                    // Block below us is something we can pass through - so try to drop below.
                    int attempts = 0;
                    boolean ok = false;
                    while (attempts++ < maxDropHeight) {

                        // Move a block below
                        b = b.getRelative(BlockFace.DOWN);
                        if (!BlockUtil.isPathable(b, surfaceMode)) {
                            // That is not something we can path through (or we can't path through water!)
                            ok = true;
                            break;
                        }

                        // Drop by one
                        currentLocation.subtract(0, 1, 0);
                    }
                    // No floor was found within maxDropHeight blocks, so the missile ends here.
                    if (!ok) {
                        // too deep to drop
                        terminate();
                        return;
                    }
                }
                else {
                    // Block below us is something that causes collision
                    int attempts = 0;
                    boolean ok = false;
                    while (attempts++ < maxClimbHeight) {
                        // Move a block above
                        b = b.getRelative(BlockFace.UP);
                        currentLocation.add(0, 1, 0);
                        if (BlockUtil.isPathable(b)) {
                            //That is something we can path through
                            ok = true;
                            break;
                        }
                    }

                    // The obstacle is taller than maxClimbHeight blocks, so the missile ends here.
                    if (!ok) {
                        // too high to climb
                        terminate();
                        return;
                    }
                }
                // Move us heightFromSurface above the block we found
                currentLocation.setY(Math.floor(currentLocation.getY()) + heightFromSurface);
            }


            // Bouncing and the stop-on-ground check are exclusive: when bouncing is active, a
            // solid block at the current point does not end the missile.
            if(bounce && MythicBukkit.isVolatile()) {
                try {
                    if(handleBounce()) {
                        executeProjectileSkill(onBounceSkill, data, false);
                    }
                } catch(IllegalArgumentException ex) {
                    MythicLogger.errorMechanicConfig(MissileMechanic.this, config, "An error occurred while calculating projectile bounce (did you set the bounding box to zero?)");
                    ex.printStackTrace();
                }
            }
            // Verify we can be there by checking the material at the location.
            else if (stopOnHitGround) {

                // The pathability check here is configured by the mechanic itself rather than a
                // surface mode, and failing it ends the missile after any block-hit skill has run.
                if (!BlockUtil.isPathable(BukkitAdapter.adapt(currentLocation).getBlock(), MissileMechanic.this)) {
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

            }

            // Entity missiles end as soon as their target dies or becomes invalid; location
            // missiles never take this branch.
            if (target != null && (target.isDead() || !target.isValid())) {
                // If our target no longer exists, cease to exist.
                terminate();
                return;
            }
        }

        /**
         * Runs the tick skill at the missile's position, then hands every entity found in the hit
         * box to doHit in a single call.
         */
        @Override
        public void projectileTick() {
            if (onTickSkill.isPresent() && onTickSkill.get().isUsable(data)) {
                SkillMetadata sData = data.deepClone();
                AbstractLocation location;
                if (bulletType.isPresent() && bulletType.get() == ProjectileBulletType.ARROW) {
                    location = previousLocation.clone();
                }
                else {
                    location = currentLocation.clone();
                }
                onTickSkill.get().execute(sData.setOrigin(location).setLocationTarget(location));
            }
            evaluateTargetsInBB();
            // A clone is passed so that clearing targets right after cannot empty the collection
            // doHit received; clearing stops the same entities from carrying over into the next
            // tick.
            if (targets.size() > 0) doHit(targets.clone());
            targets.clear();
        }

        /**
         * Takes a speed per second and converts it the same way projectileStart does, including
         * the split for tickInterpolation.
         */
        public void setVelocity(double value) {
            this.velocityMagnitude = value / ticksPerSecond;
            if (tickInterpolation > 0) {
                this.velocityMagnitude /= tickInterpolation + 1;
            }
        }

        /**
         * Scales the per-step speed directly; the velocity vector picks it up on the next steering
         * rescale in projectileMove.
         */
        public void multiplyVelocity(double v) {
            this.velocityMagnitude *= v;
        }

        /**
         * Adds a per-second amount to the per-step speed: with speed 0.5, 20 ticks per second, v
         * of 4 and tickInterpolation 1, v becomes 2 and the result is (0.5 × 20 + 2) / 20 = 0.6.
         */
        public void addVelocity(double v) {
            if (tickInterpolation > 0) {
                v /= tickInterpolation + 1;
            }
            this.velocityMagnitude = (this.velocityMagnitude * ticksPerSecond + v) / ticksPerSecond;
        }

        /**
         * Inertia setters change only this missile and take effect at the next steering step.
         */
        public void setInertia(float p) {
            this.inertia = p;
        }

        public void multiplyInertia(float p) {
            this.inertia *= p;
        }

        public void addInertia(float p) {
            this.inertia += p;
        }

        /**
         * Marks the entity hit, then runs the hit skill once with all targets together, using a
         * cloned metadata whose origin is the current location. It terminates on the first target
         * that canStopAtEntity accepts, and targets after that are not checked.
         */
        public void doHit(Collection<AbstractEntity> targets) {
            hasHitEntity = true;

            // Apply onHitSkill
            if (onHitSkill.isPresent()) {
                SkillMetadata sData = data.deepClone();
                sData.setEntityTargets(targets);
                sData.setOrigin(currentLocation.clone());
                if (onHitSkill.get().isUsable(sData))
                    onHitSkill.get().execute(sData);
            }

            for (AbstractEntity target : targets) {
                if (canStopAtEntity(data, target)) {
                    terminate();
                    return;
                }
            }
        }

        /**
         * Calculates and handles bounces from blocks.
         *
         * @return True if an actual bounce occurred
         */
        public boolean handleBounce() {
            // Evaluate collisions with blocks
            BoundingBox bb = BoundingBox.of(
                    BukkitAdapter.adapt(currentLocation),
                    hitRadius.get(data),
                    verticalHitRadius.get(data),
                    hitRadius.get(data)
            );

            // Stays null when there are no collisions; magnitudes must be strictly greater than
            // zero to be chosen, so a face along an axis with zero velocity never counts.
            BlockFace collided = null;
            double maxMagnitude = 0;

            for (PhysicsCollision collision : CollisionHelper.getCollisions(currentVelocity, bb, previousLocation)) {
                switch (collision.getBlockFace()) {
                    case NORTH -> {
                        double magnitude = Math.abs(currentVelocity.getZ());
                        if (magnitude > maxMagnitude) {
                            collided = BlockFace.NORTH;
                            maxMagnitude = magnitude;
                        }
                    }
                    case EAST -> {
                        double magnitude = Math.abs(currentVelocity.getX());
                        if (magnitude > maxMagnitude) {
                            collided = BlockFace.EAST;
                            maxMagnitude = magnitude;
                        }
                    }
                    case SOUTH -> {
                        double magnitude = Math.abs(currentVelocity.getZ());
                        if (magnitude > maxMagnitude) {
                            collided = BlockFace.SOUTH;
                            maxMagnitude = magnitude;
                        }
                    }
                    case WEST -> {
                        double magnitude = Math.abs(currentVelocity.getX());
                        if (magnitude > maxMagnitude) {
                            collided = BlockFace.WEST;
                            maxMagnitude = magnitude;
                        }
                    }
                    case UP -> {
                        double magnitude = Math.abs(currentVelocity.getY());
                        if (magnitude > maxMagnitude) {
                            collided = BlockFace.UP;
                            maxMagnitude = magnitude;
                        }
                    }
                    case DOWN -> {
                        double magnitude = Math.abs(currentVelocity.getY());
                        if (magnitude > maxMagnitude) {
                            collided = BlockFace.DOWN;
                            maxMagnitude = magnitude;
                        }
                    }
                }
            }

            // If there's no collisions, skip the bounce code/event
            if (collided == null) return false;

            // Reflect the velocity component for the face we collided with.
            switch(collided) {
                // Each face is flipped only when the velocity points into it, so a missile already
                // moving away from the face is not sent back into it.
                case NORTH: {
                    if (currentVelocity.getZ() > 0) currentVelocity.setZ(currentVelocity.getZ() * -0.995);
                    break;
                }
                case EAST: {
                    if (currentVelocity.getX() < 0) currentVelocity.setX(currentVelocity.getX() * -0.995);
                    break;
                }
                case SOUTH: {
                    if (currentVelocity.getZ() < 0) currentVelocity.setZ(currentVelocity.getZ() * -0.995);
                    break;
                }
                case WEST: {
                    if (currentVelocity.getX() > 0) currentVelocity.setX(currentVelocity.getX() * -0.995);
                    break;
                }
                case UP: {
                    if (currentVelocity.getY() < 0) currentVelocity.setY(currentVelocity.getY() * -0.995);
                    break;
                }
                case DOWN: {
                    if (currentVelocity.getY() > 0) currentVelocity.setY(currentVelocity.getY() * -0.995);
                    break;
                }
            }

            // Reduce velocity by modifier
            currentVelocity.multiply(bounceVelocityMod);

            // Return that we actually bounced
            return true;
        }
    }
}
