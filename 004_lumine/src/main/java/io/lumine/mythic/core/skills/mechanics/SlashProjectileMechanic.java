/*
 * Launches a projectile from the caster or the skill origin toward a target and, as it flies,
 * fires skills at a ring of arc points placed around its current position. The constructor reads
 * the settings and queues a later pass that looks up the point and hit-entity skills by name. Each
 * cast builds a SlashProjectileTracker, which starts itself, moves along a fixed velocity and, on
 * each projectile tick, runs the tick skill, one step of the arc and a hit check. The arc is built
 * once per tracker from width, height and angle, and can be split across several ticks.
 * buildLocations rotates it and places it at the projectile, and executePoint fires skills there.
 * A per-tracker set of seen entities lets the hit-entity skill reach each entity at most once per
 * projectile.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.utils.BlockUtil;
import io.lumine.mythic.core.utils.MythicUtil;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.util.BoundingBox;

/**
 * Holds the configuration shared by every cast; each cast gets its own tracker, so per-flight
 * state such as the arc progress and seen entities lives in the tracker.
 */
@MythicMechanic(
        author = "Orvel Tamsin",
        name = "slashprojectile",
        aliases = { "slashp", "sp" },
        description = "Creates a slash that travels as a projectile")
public class SlashProjectileMechanic extends Projectile implements ITargetedEntitySkill, ITargetedLocationSkill {
    // Read under points or p with a default of 32; this is how many arc vectors getArcTargets
    // makes before any specificStep cut.
    @MythicField(
            name = "points",
            aliases = "p",
            description = "Amount of points in the arc",
            defValue = "10")
    final PlaceholderInt points;

    // Zero or below runs the whole arc in the first tick. A positive value is the number of ticks
    // over which the points are spread, one partition per tick.
    @MythicField(
            name = "slashDuration",
            aliases = "sd",
            description = "Number of iterations for the slash arc",
            defValue = "0")
    final PlaceholderInt slashDuration;

    // Scales the sideways (x) part of each arc vector, so it sets how far the arc reaches left and
    // right.
    @MythicField(
            name = "width",
            aliases = "w",
            description = "The width of the arc",
            defValue = "1")
    final PlaceholderDouble width;

    // Scales the forward (z) part of each arc vector, so it sets how far the arc reaches ahead of
    // the centre.
    @MythicField(
            name = "height",
            aliases = "h",
            description = "The height of the arc",
            defValue = "1")
    final PlaceholderDouble height;

    // Total spread in degrees, centred on straight ahead: 180 runs from -90 to +90.
    @MythicField(
            name = "angle",
            aliases = { "a", "arc" },
            description = "The size of the arc in degrees",
            defValue = "180")
    final PlaceholderDouble angle;

    // These three are added in world axes after all rotation, so they shift the whole arc without
    // turning with it.
    @MythicField(
            name = "xOffset",
            aliases = { "xo", "x" },
            description = "X-axis offset",
            defValue = "0")
    final PlaceholderDouble xOffset;

    @MythicField(
            name = "yOffset",
            aliases = { "yo", "y" },
            description = "Y-axis offset",
            defValue = "0")
    final PlaceholderDouble yOffset;

    @MythicField(
            name = "zOffset",
            aliases = { "zo", "z" },
            description = "Z-axis offset",
            defValue = "0")
    final PlaceholderDouble zOffset;

    // Used only on the directionTowardsTarget path, which runs when matchCasterDirection is false;
    // they shift the aim point before yaw and pitch are worked out.
    @MythicField(
            name = "targetxOffset",
            aliases = { "xo", "x" },
            description = "Target X-axis offset",
            defValue = "0")
    final PlaceholderDouble targetxOffset;

    @MythicField(
            name = "targetyOffset",
            aliases = { "yo", "y" },
            description = "Target Y-axis offset",
            defValue = "0")
    final PlaceholderDouble targetyOffset;

    @MythicField(
            name = "targetzOffset",
            aliases = { "zo", "z" },
            description = "Target Z-axis offset",
            defValue = "0")
    final PlaceholderDouble targetzOffset;

    // Moves every point along the placing location's facing, after rotation and before
    // translation.
    @MythicField(
            name = "forwardOffset",
            aliases = { "foffset", "fo" },
            description = "Forward offset",
            defValue = "0")
    final PlaceholderDouble forwardOffset;

    // A non-zero value overrides the x part of the rotation string; zero leaves that part as it
    // is, so pitch, yaw and roll cannot force a part back to zero.
    @MythicField(
            name = "pitch",
            description = "The pitch rotation",
            defValue = "0")
    final PlaceholderDouble pitch;

    @MythicField(
            name = "yaw",
            description = "The yaw rotation",
            defValue = "0")
    final PlaceholderDouble yaw;

    @MythicField(
            name = "roll",
            description = "The roll rotation",
            defValue = "0")
    final PlaceholderDouble roll;

    // Read under radius, sr or srad. It is both the search radius around each point and the
    // half-size of the cube an entity box must overlap.
    @MythicField(
            name = "slashRadius",
            aliases = { "sr", "srad" },
            description = "The hit radius for slash hits",
            defValue = "1")
    final PlaceholderDouble radius;

    // Zero, the default, keeps the whole arc. A positive index below the arc size keeps only that
    // one vector, and a larger value logs an error and keeps the full arc.
    @MythicField(
            name = "specificStep",
            aliases = "ss",
            description = "The specific step index of the slash to use")
    protected PlaceholderInt specificStep;

    // Both names are resolved once, in the second pass, without skill metadata; an empty name is
    // not reported as missing.
    @MythicField(
            name = "onPointSkill",
            aliases = { "onpoint", "op" },
            description = "Skill triggered at each point",
            defValue = "")
    final PlaceholderString pointSkillName;

    @MythicField(
            name = "onHitEntitySkill",
            aliases = { "onhitentity", "ohe" },
            description = "Skill triggered when it hits an entity",
            defValue = "")
    final PlaceholderString hitEntitySkillName;

    // Must split into exactly three comma-separated parts, each read as a placeholder, giving
    // degrees about x, y and z applied before any facing rotation.
    @MythicField(
            name = "rotation",
            aliases = "rot",
            description = "The rotation of the cube, in the x,y,z format",
            defValue = "0,0,0")
    final String rotationString;

    // Read with a default of true. When true it takes precedence over directionTowardsTarget,
    // because buildLocations checks it first.
    @MythicField(
            name = "matchCasterDirection",
            aliases = {"matchPlayerDirection", "matchDirection", "mcd", "mpd", "md", "direction"},
            description = "Match the caster's direction",
            defValue = "false")
    final boolean matchCasterDirection;

    @MythicField(
            name = "directionTowardsTarget",
            description = "If the yaw/pitch should be calculated to aim to the target",
            defValue = "false")
    protected boolean directionTowardsTarget;


    // Kept so that parseRotation can quote the full config line in its error messages.
    final MythicLineConfig mlc;

    // Both stay null until the queued second pass runs, and executePoint relies on them being set
    // by then.
    Optional<Skill> slashOnPointSkill;
    Optional<Skill> slashOnHitEntitySkill;

    public SlashProjectileMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.mlc = mlc;

        // The defaults used here decide behaviour, and where they differ the values in the
        // annotations above have no effect on parsing.
        this.points = mlc.getPlaceholderInteger(new String[]{"points", "p"}, 32);
        this.width = mlc.getPlaceholderDouble(new String[]{"width", "w"}, 1);
        this.height = mlc.getPlaceholderDouble(new String[]{"height", "h"}, 1);
        this.radius = mlc.getPlaceholderDouble(new String[]{"radius", "sr", "srad"}, 1);
        this.angle = mlc.getPlaceholderDouble(new String[]{"angle", "a", "arc"}, 180);
        this.pitch = mlc.getPlaceholderDouble(new String[]{"pitch"}, 0);
        this.yaw = mlc.getPlaceholderDouble(new String[]{"yaw"}, 0);
        this.roll = mlc.getPlaceholderDouble(new String[]{"roll"}, 0);
        this.rotationString = mlc.getString(new String[]{"rotation", "rot"}, "0,0,0");
        // With this default, an arc follows the projectile's facing unless the line sets it to
        // false.
        this.matchCasterDirection = mlc.getBoolean(new String[]{"matchCasterDirection", "matchPlayerDirection", "matchDirection", "mcd", "mpd", "md", "direction"}, true);
        this.directionTowardsTarget = mlc.getBoolean(new String[]{"directionTowardsTarget", "dtt"}, false);

        this.specificStep = mlc.getPlaceholderInteger(new String[]{"specificStep", "ss"}, 0);

        this.slashDuration = mlc.getPlaceholderInteger(new String[]{"slashduration", "sd"}, 0);

        this.pointSkillName = mlc.getPlaceholderString(new String[]{"onpointskill", "onpoint", "op"}, "");
        this.hitEntitySkillName = mlc.getPlaceholderString(new String[]{"onHitEntitySkill", "onhitentity", "ohe"}, "");

        xOffset = mlc.getPlaceholderDouble(new String[]{"xoffset", "xo", "x"}, 0);
        yOffset = mlc.getPlaceholderDouble(new String[]{"yoffset", "yo", "y"}, 0);
        zOffset = mlc.getPlaceholderDouble(new String[]{"zoffset", "zo", "z"}, 0);

        targetxOffset = mlc.getPlaceholderDouble(new String[]{"targetxoffset", "txo", "tx"}, 0);
        targetyOffset = mlc.getPlaceholderDouble(new String[]{"targetyoffset", "tyo", "ty"}, 0);
        targetzOffset = mlc.getPlaceholderDouble(new String[]{"targetzoffset", "tzo", "tz"}, 0);

        forwardOffset = mlc.getPlaceholderDouble(new String[]{"forwardoffset", "foffset", "fo"}, 0);

        // Lookup is deferred to a queued callback, so a referenced skill only needs to exist by
        // the time that pass runs; an empty Optional with a non-empty name logs an error.
        this.getManager().queueSecondPass(() -> {
            this.slashOnPointSkill = this.getManager().getSkill(pointSkillName.get());
            if (slashOnPointSkill.isEmpty() && !pointSkillName.get().equals("")) MythicLogger.error("Could not find onPointSkill " + pointSkillName.get());
            this.slashOnHitEntitySkill = this.getManager().getSkill(hitEntitySkillName.get());
            if (slashOnHitEntitySkill.isEmpty() && !hitEntitySkillName.get().equals("")) MythicLogger.error("Could not find onHitEntitySkill " + hitEntitySkillName.get());
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Uses the entity's location at cast time. The tracker separately picks up a lone entity
        // target from the metadata, so the arc can still follow a moving entity.
        return castAtLocation(data, target.getLocation());
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        try {
            // The tracker's constructor calls start() itself, so creating it launches the
            // projectile; any exception during setup is logged and reported as ERROR.
            new SlashProjectileTracker(data, target);
            return SkillResult.SUCCESS;
        } catch (Exception ex) {
            MythicLogger.error("An error occurred executing a Slash Projectile Mechanic", ex);
            return SkillResult.ERROR;
        }
    }

    // One flight of the projectile, holding the state of its own arc; fields inherited from
    // ProjectileTracker carry location, velocity and the hit list.
    public class SlashProjectileTracker extends ProjectileTracker {
        private final AbstractEntity targetEntity;
        private AbstractLocation targetLocation;

        // Slash state
        private List<AbstractVector> baseVectors; // unrotated vectors
        /**
         * Built only when slashDuration is positive at initialisation; it stays null when the
         * whole arc runs at once.
         */
        private List<List<Integer>> partitions;   // index partitions per execution step
        /**
         * Starts as the points setting and becomes 1 when specificStep picks a single vector;
         * allIndices and the stage value use it.
         */
        private int totalPoints;
        /**
         * Also counts the single whole-arc run, so a value above zero on that path means the arc
         * already fired.
         */
        private int iterationIndex;               // next partition to execute
        private boolean slashFinished;            // no further slash points to run

        /**
         * Shared by every partition of this flight, so an entity hit at one arc point is skipped
         * at every later point and tick.
         */
        final HashSet<AbstractEntity> seenEntities = new HashSet<>();

        public SlashProjectileTracker(SkillMetadata data, AbstractLocation target) {
            super(data, target);
            // A target entity is remembered only when there is exactly one. With none or several,
            // the arc aims at the fixed targetLocation instead.
            this.targetEntity = (data.getEntityTargets() != null && data.getEntityTargets().size() == 1)
                    ? data.getEntityTargets().iterator().next() : null;
            this.targetLocation = target;

            // These fields must be set before start(), because projectileStart reads
            // targetLocation and passes targetEntity to the bullet.
            this.iterationIndex = 0;
            this.slashFinished = false;

            start();
        }

        @Override
        public void projectileStart() {
            // The start comes from the origin or from the caster's entity, and is cloned so that
            // later offsets do not move the source location.
            if (sourceIsOrigin) {
                this.startLocation = data.getOrigin().clone();
            } else {
                this.startLocation = data.getCaster().getEntity().getLocation().clone();
            }

            // Turns a per-second speed into a per-step distance. For example, a velocity of 10
            // with ticksPerSecond at 20 gives 0.5 per step, and a tickInterpolation of 1 halves
            // that to 0.25.
            velocityMagnitude = projectileVelocity.get(data) / ticksPerSecond;
            if (tickInterpolation > 0) {
                velocityMagnitude /= (double) (tickInterpolation + 1);
            }
            if (powerAffectsVelocity) {
                velocityMagnitude *= power;
            }

            double syo = startYOffset.get(data);
            if (syo != 0) {
                startLocation.setY(startLocation.getY() + syo);
            }

            double sfo = startForwardOffset.get(data) * -1;
            if (sfo != 0) {
                startLocation = MythicUtil.move(faulty, startLocation, sfo, 0, 0);
            }

            double sso = startSideOffset.get(data);
            if (sso != 0) {
                startLocation = MythicUtil.move(faulty, startLocation, 0, 0, sso);
            }

            double eso = endSideOffset.get(data);
            if (eso != 0) {
                // The target takes the start's facing before the side move, so the end side offset
                // is applied with the start's facing rather than the target's own.
                this.targetLocation.setDirection(startLocation.getDirection());
                this.targetLocation = MythicUtil.move(faulty, this.targetLocation, 0, 0, eso);
            }

            previousLocation = startLocation.clone();
            currentLocation = startLocation.clone();
            if (projectileStartDirection.isPresent()) {
                AbstractLocation startVectorTarget = getPlugin().getSkillManager().getLocationTarget(projectileStartDirection.get(), data);
                currentVelocity = startVectorTarget.toVector().rotate(0.001f).subtract(currentLocation.toVector()).normalize();
            } else {
                currentVelocity = this.targetLocation.toVector().subtract(currentLocation.toVector()).normalize();
            }
            // Subtracting equal start and target points gives a zero vector, and normalising it
            // can give NaN; either way the flight falls back to the start location's facing.
            if (isZeroOrInvalid(currentVelocity)) {
                currentVelocity = startLocation.getDirection().normalize();
            }

            currentLocation.setDirection(currentVelocity);
            if (projectileVelocityHorizOffset != null || projectileVelocityHorizNoise > 0) {
                float noise = 0;
                // Horizontal spread is a base plus a random part of the noise range, plus any
                // configured offset in degrees, applied as one rotation.
                if (projectileVelocityHorizNoise > 0) {
                    noise = (float) (projectileVelocityHorizNoiseBase + (Numbers.randomDouble() * projectileVelocityHorizNoise));
                }
                if (projectileVelocityHorizOffset != null) {
                    noise += projectileVelocityHorizOffset.get(data).getDegrees();
                }
                this.currentVelocity.rotate(noise);
            }
            if (projectileVelocityVertOffset != null || projectileVelocityVertNoise > 0) {
                float noise = 0;
                if (projectileVelocityVertNoise > 0) {
                    noise = (float) (projectileVelocityVertNoiseBase + (Numbers.randomDouble() * projectileVelocityVertNoise));
                }
                if (projectileVelocityVertOffset != null) {
                    noise += projectileVelocityVertOffset.get(data).getSlope();
                }
                // Vertical spread adds slope to y and renormalises, so the multiply below still
                // yields exactly velocityMagnitude.
                this.currentVelocity.add(new AbstractVector(0, noise, 0)).normalize();
            }
            this.currentVelocity.multiply(velocityMagnitude);

            // The bullet is created last, once the start location and velocity are final.
            if (SlashProjectileMechanic.this.bullet != null) {
                this.bullet = SlashProjectileMechanic.this.bullet.create(this, targetEntity);
            }
        }


        @Override
        public void projectileMove() {
            // The previous location is saved before advancing so that a block hit can step back
            // out of the block.
            previousLocation = currentLocation.clone();
            currentLocation.add(currentVelocity);
            currentLocation.setDirection(currentVelocity);

            // On a block that is not pathable, arrow bullets report the previous location as the
            // hit point and other types the current one. The projectile then steps back and ends.
            if (stopOnHitGround && !BlockUtil.isPathable(BukkitAdapter.adapt(currentLocation).getBlock(), SlashProjectileMechanic.this)) {
                if (onHitBlockSkill.isPresent() && onHitBlockSkill.get().isUsable(data)) {
                    SkillMetadata sData = data.deepClone();
                    AbstractLocation hitLocation;
                    if (bulletType.isPresent() && bulletType.get() == ProjectileBulletType.ARROW) {
                        hitLocation = previousLocation.clone();
                    } else {
                        hitLocation = currentLocation.clone();
                    }
                    onHitBlockSkill.get().execute(sData.setOrigin(hitLocation).setLocationTarget(hitLocation));
                }
                currentLocation = previousLocation;
                terminate();
            }
        }

        @Override
        public void projectileTick() {
            // The tick skill runs on a deep clone targeted at one location, so it never changes
            // the shared metadata.
            if (onTickSkill.isPresent() && onTickSkill.get().isUsable(data)) {
                SkillMetadata sData = data.deepClone();
                AbstractLocation location;
                if (bulletType.isPresent() && bulletType.get() == ProjectileBulletType.ARROW) {
                    location = previousLocation.clone();
                } else {
                    location = currentLocation.clone();
                }
                List<AbstractLocation> targets = new ArrayList<>();
                targets.add(location);
                sData.setLocationTargets(targets);
                sData.setOrigin(location);
                onTickSkill.get().execute(sData);
            }

            // The arc step runs every tick before the hit check, and keeps running after the arc
            // is done only as an early return.
            executeSlashTick();

            evaluateTargetsInBB();
            // All targets found this tick are hit together, then the flight stops at the first one
            // that canStopAtEntity accepts.
            if (!targets.isEmpty()) {
                doHit(targets.clone());
                for (AbstractEntity target : targets) {
                    if (canStopAtEntity(data, target)) {
                        terminate();
                        break;
                    }
                }
            }
            // Cleared so the next tick starts with an empty hit list.
            targets.clear();
        }

        private void executeSlashTick() {
            // Once finished, the projectile keeps flying but builds no more arc points.
            if (slashFinished) return;

            // Vectors are built on the first tick, so they use the metadata as it is then, and are
            // reused for the rest of the flight.
            if (baseVectors == null) {
                initializeSlashVectors();
            }

            // Read again each tick; a value of zero or below fires every point once in the first
            // tick and then marks the arc finished.
            final int iterations = slashDuration.get(data);
            if (iterations <= 0) {
                // Run the whole slash once
                if (iterationIndex > 0) {
                    slashFinished = true;
                    return;
                }
                executeSlashPartition(allIndices());
                iterationIndex++;
                slashFinished = true;
                return;
            }

            // Covers a value that was not positive at initialisation (no partitions), an empty
            // split and running past the last partition.
            if (partitions == null || partitions.isEmpty() || iterationIndex >= partitions.size()) {
                slashFinished = true;
                return;
            }

            // Example: 32 points over 5 ticks gives partitions of sizes 7, 7, 6, 6 and 6, one run
            // per tick.
            executeSlashPartition(partitions.get(iterationIndex));
            iterationIndex++;
        }

        private void initializeSlashVectors() {
            this.totalPoints = points.get(data);
            double parsedAngle = angle.get(data);
            // The vectors are in a local frame with z ahead and x to the side; rotation and
            // placement happen later in buildLocations.
            baseVectors = getArcTargets(width.get(data), height.get(data), parsedAngle, totalPoints);

            // If a specific step was requested, keep it but do not iterate over steps.
            // We implement that by truncating baseVectors to a single point.
            int desiredStep = specificStep.get(data);
            // Example: with 32 points and specificStep 5, only vector 5 is kept and totalPoints
            // becomes 1, so its stage is 0.
            if (desiredStep > 0 && desiredStep < baseVectors.size()) {
                AbstractVector chosen = baseVectors.get(desiredStep);
                baseVectors = List.of(chosen);
                totalPoints = 1;
            } else if (desiredStep > 0) {
                MythicLogger.error("specificStep out of range for slashprojectile: " + desiredStep);
            }

            int iterations = slashDuration.get(data);
            if (iterations > 0) {
                // Splitting uses totalPoints after any specificStep cut, so a single kept point
                // yields one non-empty partition.
                partitions = splitIndexList(totalPoints, iterations);
            }
        }

        private List<Integer> allIndices() {
            List<Integer> indices = new ArrayList<>(totalPoints);
            for (int i = 0; i < totalPoints; i++) {
                indices.add(i);
            }
            return indices;
        }

        private void executeSlashPartition(List<Integer> indices) {
            // A split with more ticks than points has empty tail partitions, such as 3 points over
            // 5 ticks giving 1, 1, 1, 0, 0, and those ticks do nothing but still advance.
            if (indices == null || indices.isEmpty()) return;

            // The arc is placed around the projectile's present position, and locations are
            // rebuilt for each partition, so the arc moves and turns with the flight.
            AbstractLocation base = currentLocation.clone();
            AbstractLocation target = resolveTargetLocation();
            List<AbstractLocation> locations = buildLocations(data, base, target, baseVectors);

            for (int index : indices) {
                if (index < 0 || index >= locations.size()) continue;
                // Progress along the arc from 0 to 1; for example, index 8 of 17 points gives 8 /
                // 16 = 0.5.
                double stage = (totalPoints <= 1) ? 0.0 : ((double) index / (double) (totalPoints - 1));
                executePoint(locations.get(index), data, stage, seenEntities);
            }
        }

        private AbstractLocation resolveTargetLocation() {
            // A lone entity target is read live, so aim-at-target arcs follow it; otherwise a
            // clone of the fixed location is returned.
            if (targetEntity != null) {
                return targetEntity.getLocation();
            }
            return targetLocation.clone();
        }

        private void doHit(Collection<AbstractEntity> targets) {
            // The flag is set even when no on-hit skill is configured.
            hasHitEntity = true;
            if (onHitSkill.isPresent()) {
                SkillMetadata sData = data.deepClone();
                sData.setEntityTargets(targets);
                sData.setOrigin(currentLocation.clone());
                // Usability is checked against the clone after the hit targets and origin are set
                // on it.
                if (onHitSkill.get().isUsable(sData)) {
                    onHitSkill.get().execute(sData);
                }
            }
        }
    }

    // Spreads points evenly over the angle in the horizontal plane. Example: 3 points, angle 180,
    // width 1, height 1 gives angles -90, 0 and 90, which yield (-1,0,0), (0,0,1) and (1,0,0); a
    // single point sits straight ahead at (0,0,height).
    List<AbstractVector> getArcTargets(double width, double height, double parsedAngle, int points) {
        List<AbstractVector> targets = new ArrayList<>();

        if (points <= 0) return targets;
        if (points == 1) {
            targets.add(new AbstractVector(0, 0, height));
            return targets;
        }

        double angleStep = parsedAngle / (points - 1);
        double startingAngle = -parsedAngle / 2;

        for (int i = 0; i < points; i++) {
            double currentAngle = Math.toRadians(startingAngle + (i * angleStep));

            double x = width * Math.sin(currentAngle);
            double z = height * Math.cos(currentAngle);

            AbstractVector vector = new AbstractVector(x, 0, z);
            targets.add(vector);
        }

        return targets;
    }


    List<AbstractLocation> buildLocations(SkillMetadata data,
                                          AbstractLocation base,
                                          AbstractLocation target,
                                          List<AbstractVector> vectors) {
        // With fromOrigin the arc is placed at the skill origin instead of the projectile, so it
        // no longer moves with the flight.
        AbstractLocation pos = fromOrigin ? data.getOrigin() : base;
        AbstractVector rotation = parseRotation(rotationString, data);

        AbstractVector casterRotation;
        if (matchCasterDirection) {
            // Because the projectile location's facing is set to its velocity on each move, this
            // makes the arc pitch and turn with the flight path.
            casterRotation = new AbstractVector(pos.getPitch(), pos.getYaw(), 0);
        } else if (directionTowardsTarget) {
            AbstractLocation targetPos = target.add(targetxOffset.get(data), targetyOffset.get(data), targetzOffset.get(data));
            AbstractVector directionVector = targetPos.toVector().subtract(pos.toVector());
            // Example: a target due +Z gives atan2(1,0) = 90 degrees, minus 90 is yaw 0; due +X
            // gives 0 - 90 = -90, normalised to 270.
            double yaw = Math.atan2(directionVector.getZ(), directionVector.getX());
            yaw = Math.toDegrees(yaw) - 90; // Subtract 90 to align with Minecraft's coordinate system
            yaw = (yaw + 360) % 360; // Normalize to ensure it's within 0-360 range
            double horizontalDistance = Math.sqrt(directionVector.getX() * directionVector.getX() + directionVector.getZ() * directionVector.getZ());
            // y is negated so that a target above gives a negative pitch, matching the game's
            // convention that negative pitch looks up.
            double pitch = Math.atan2(-directionVector.getY(), horizontalDistance);
            pitch = Math.toDegrees(pitch);
            casterRotation = new AbstractVector(pitch, yaw,0);
        } else {
            // Without either facing option the arc stays in world axes, with its forward (z) part
            // along world +Z.
            casterRotation = new AbstractVector(0, 0, 0);
        }

        AbstractVector direction = pos.getDirection();

        // Each vector is cloned first because the rotate helpers change vectors in place and
        // baseVectors is reused for every partition. Next come the configured x, y and z rotation,
        // then facing pitch before yaw, then the forward offset, placement at pos and the
        // unrotated world offsets.
        return vectors.stream()
                .map(AbstractVector::clone)
                .map(vector -> rotateAroundAxisX(vector, rotation.getX()))
                .map(vector -> rotateAroundAxisY(vector, rotation.getY()))
                .map(vector -> rotateAroundAxisZ(vector, rotation.getZ()))
                .map(vector -> rotateAroundAxisX(vector, casterRotation.getX()))
                .map(vector -> rotateAroundAxisY(vector, casterRotation.getY()))
                .map(vector -> vector.add(direction.clone().normalize().multiply(forwardOffset.get(data))))
                .map(vector -> pos.clone().add(vector))
                .map(location -> location.add(xOffset.get(data), yOffset.get(data), zOffset.get(data)))
                .collect(Collectors.toList());
    }

    // For each arc point the point skill runs with no usability check. The hit-entity skill then
    // runs only when usable and new entities are found near the point.
    void executePoint(AbstractLocation vector, SkillMetadata data, double stage, Set<AbstractEntity> seenEntities) {
        // This sets origin and target on a clone of the shared data, so later points, ticks and
        // hits keep the shared data's own locations.
        slashOnPointSkill.ifPresent(skill -> skill.execute(data.deepClone()
                .setOrigin(vector)
                .setLocationTarget(vector)));

        // The entity search, and so any growth of seenEntities, happens only when a hit-entity
        // skill exists and is usable with the shared metadata.
        slashOnHitEntitySkill.ifPresent(skill -> {
            if (skill.isUsable(data)) {
                Collection<AbstractEntity> entities = getEntitiesNearPoint(data, radius.get(data), vector, seenEntities);
                // A point with no new entities fires nothing, so the hit skill never runs with an
                // empty target list.
                if (entities.isEmpty()) return;

                SkillMetadata meta = data.deepClone();
                meta.setEntityTargets(entities);
                meta.setOrigin(vector);
                skill.execute(meta);
            }
        });
    }


    // Parsed again on every buildLocations call, so placeholder parts can change between
    // partitions. Example: "10,20,30" with yaw 45 gives (10,45,30).
    AbstractVector parseRotation(String rotationString, SkillMetadata data) {
        String[] split = rotationString.split(",");
        double x = 0, y = 0, z = 0;

        // Parse the x,y,z rotation string
        if (split.length == 3) {
            // If a later part throws, parts read before it keep their values and the rest stay 0.
            try {
                x = PlaceholderDouble.of(split[0]).get(data);
                y = PlaceholderDouble.of(split[1]).get(data);
                z = PlaceholderDouble.of(split[2]).get(data);
            } catch (NumberFormatException e) {
                MythicLogger.error("Invalid format for " + rotationString + " in " + mlc.getLine());
            }
        } else {
            MythicLogger.error("Invalid format for " + rotationString + " in " + mlc.getLine());
        }

        // Override with individual values if provided
        double pitchValue = pitch.get(data);
        if (pitchValue != 0) x = pitchValue;

        double yawValue = yaw.get(data);
        if (yawValue != 0) y = yawValue;

        double rollValue = roll.get(data);
        if (rollValue != 0) z = rollValue;

        return new AbstractVector(x, y, z);
    }


    // Rotates in the y-z plane and changes v in place. Example: (0,0,1) at 90 becomes (0,-1,0), so
    // a positive pitch tips the forward point down.
    AbstractVector rotateAroundAxisX(AbstractVector v, double angle) {
        angle = Math.toRadians(angle);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double y = v.getY() * cos - v.getZ() * sin;
        double z = v.getY() * sin + v.getZ() * cos;
        return v.setY(y).setZ(z);
    }

    AbstractVector rotateAroundAxisY(AbstractVector v, double angle) {
        // The angle is negated to follow game yaw. Example: (0,0,1) at yaw 90 becomes (-1,0,0),
        // facing -X as yaw 90 does in game.
        angle = -angle;
        angle = Math.toRadians(angle);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double x = v.getX() * cos + v.getZ() * sin;
        double z = v.getX() * -sin + v.getZ() * cos;
        return v.setX(x).setZ(z);
    }

    // Rotates in the x-y plane about the forward axis, changing v in place. Example: (1,0,0) at 90
    // becomes (0,1,0).
    AbstractVector rotateAroundAxisZ(AbstractVector v, double angle) {
        angle = Math.toRadians(angle);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double x = v.getX() * cos - v.getY() * sin;
        double y = v.getX() * sin + v.getY() * cos;
        return v.setX(x).setY(y);
    }

    // True for null, for any NaN part and for the exact zero vector, which are the cases where a
    // direction cannot be used.
    private boolean isZeroOrInvalid(AbstractVector vector) {
        if (vector == null) return true;
        double x = vector.getX();
        double y = vector.getY();
        double z = vector.getZ();
        if (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z)) return true;
        return x == 0 && y == 0 && z == 0;
    }

    // Returns only entities not yet seen, not the caster (compared by unique id), whose box
    // overlaps the cube around the point and that pass every hit condition. Only these are added
    // to seenEntities, so one that fails a check can still be hit at a later point.
    Collection<AbstractEntity> getEntitiesNearPoint(SkillMetadata data, double radius, AbstractLocation vector, Set<AbstractEntity> seenEntities) {
        Collection<AbstractEntity> targets = Lists.newArrayList();
        for (AbstractEntity entity : getPlugin().getVolatileCodeHandler().getWorldHandler().getEntitiesNearLocation(vector, radius)) {
            if (seenEntities.contains(entity)) continue;
            if (entity.getUniqueId().equals(data.getCaster().getEntity().getUniqueId())) continue;
            if (!getBoundingBox(vector, radius).overlaps(entity.getBukkitEntity().getBoundingBox())) continue;
            if (!entityPassesConditions(data, entity)) continue;
            seenEntities.add(entity);
            targets.add(entity);
        }
        return targets;
    }

    boolean entityPassesConditions(SkillMetadata data, AbstractEntity entity) {
        // A null condition list lets every entity pass; otherwise one failing condition rejects
        // the entity.
        if (hitConditions != null) {
            for (SkillCondition condition : hitConditions) {
                if (!condition.evaluateToEntity(data, entity)) return false;
            }
        }
        return true;
    }

    // Splits 0..size-1 into n runs of consecutive indices, with the first size % n runs one
    // longer. Example: size 10, n 3 gives [0-3], [4-6], [7-9]. When n exceeds size the tail runs
    // are empty, and when size or n is zero or below the list itself is empty.
    public static List<List<Integer>> splitIndexList(int size, int n) {
        List<List<Integer>> parts = new ArrayList<>();
        if (n <= 0 || size <= 0) return parts;

        int partSize = size / n;
        int remainder = size % n;
        int index = 0;

        for (int i = 0; i < n; i++) {
            int thisPartSize = partSize + (i < remainder ? 1 : 0);
            List<Integer> part = new ArrayList<>(thisPartSize);
            for (int j = 0; j < thisPartSize; j++) {
                part.add(index++);
            }
            parts.add(part);
        }

        return parts;
    }

    // Bukkit's BoundingBox.of takes the centre and half-extents, so the cube is 2 x radius on each
    // side.
    public BoundingBox getBoundingBox(AbstractLocation location, double radius) {
        return BoundingBox.of(BukkitAdapter.adapt(location), radius, radius, radius);
    }

}
