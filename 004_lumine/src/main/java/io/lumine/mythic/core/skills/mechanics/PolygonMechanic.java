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
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.MutableTriple;
import org.apache.commons.lang3.tuple.Triple;
import org.bukkit.util.BoundingBox;

@MythicMechanic(
        author = "ExampleAuthor",
        name = "polygon",
        aliases = {},
        description = "Creates a polygon")
public class PolygonMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {
    @MythicField(
            name = "points",
            aliases = ("p"),
            description = "Amount of points in the lines",
            defValue = "10")
    final PlaceholderInt points;

    @MythicField(
            name = "distanceBetween",
            aliases = {"distanceBetween", "distanceBetween", "distance", "density", "db"},
            description = "Number of iterations",
            defValue = "0.1")
    final PlaceholderDouble distanceBetween;

    @MythicField(
            name = "scale",
            aliases = {"size", "s"},
            description = "Number of iterations",
            defValue = "1")
    final PlaceholderDouble scale;
    @MythicField(
            name = "skip",
            aliases = {"star", "sv"},
            description = "Number of iterations",
            defValue = "2")
    final PlaceholderInt skipVertices;
    @MythicField(
            name = "duration",
            aliases = ("d"),
            description = "Number of iterations",
            defValue = "0")
    final PlaceholderInt duration;
    @MythicField(
            name = "xOffset",
            aliases = {"xo", "x"},
            description = "X-axis offset",
            defValue = "0")
    final PlaceholderDouble xOffset;
    @MythicField(
            name = "yOffset",
            aliases = {"yo", "y"},
            description = "Y-axis offset",
            defValue = "0")
    final PlaceholderDouble yOffset;
    @MythicField(
            name = "zOffset",
            aliases = {"zo", "z"},
            description = "Z-axis offset",
            defValue = "0")
    final PlaceholderDouble zOffset;
    @MythicField(
            name = "forwardOffset",
            aliases = {"foffset", "fo"},
            description = "Forward offset",
            defValue = "0")
    final PlaceholderDouble forwardOffset;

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

    @MythicField(
            name = "radius",
            description = "The hit radius",
            defValue = "1")
    final PlaceholderDouble radius;

    @MythicField(
            name = "onPointSkill",
            aliases = {"onpoint", "op"},
            description = "Skill triggered at each point",
            defValue = "")
    final String pointSkillName;

    @MythicField(
            name = "onEdgeSkill",
            aliases = {"onedge", "oe"},
            description = "Skill triggered at the edges",
            defValue = "")
    final String edgeSkillName;
    @MythicField(
            name = "onStarSkill",
            aliases = {"onstar", "os"},
            description = "Skill triggered at the star",
            defValue = "")
    final String starSkillName;
    @MythicField(
            name = "onHitEntitySkill",
            aliases = {"onhitentity", "ohe", "oh"},
            description = "Skill triggered when it hits an entity",
            defValue = "")
    final String hitEntitySkillName;

    @MythicField(
            name = "rotation",
            aliases = {"rot"},
            description = "The rotation of the cube, in the x,y,z format",
            defValue = "0,0,0")
    final String rotationString;

    @MythicField(
            name = "matchCasterDirection",
            aliases = {"matchPlayerDirection", "matchDirection", "mcd", "mpd", "md", "direction"},
            description = "Match the caster's direction",
            defValue = "false")
    final boolean matchCasterDirection;

    @MythicField(
            name = "fromOrigin",
            description = "Calculate the arc from the origin",
            defValue = "false")
    final boolean fromOrigin;


    @MythicField(name = "hitConditions", aliases = {"conditions", "cond", "c", "oC", "hC"}, defValue = "NONE", description = "Conditions applied to the hit target")
    List<SkillCondition> hitConditions = null;

    @MythicField(name = "directionTowardsTarget", description = "If the yaw/pitch should be calculated to aim to the target", defValue = "false")
    protected boolean directionTowardsTarget;
    @MythicField(name = "targetxOffset", aliases = {"xo", "x"}, description = "Target X-axis offset", defValue = "0")
    final PlaceholderDouble targetxOffset;
    @MythicField(name = "targetyOffset", aliases = {"yo", "y"}, description = "Target Y-axis offset", defValue = "0")
    final PlaceholderDouble targetyOffset;
    @MythicField(name = "targetzOffset", aliases = {"zo", "z"}, description = "Target Z-axis offset", defValue = "0")
    final PlaceholderDouble targetzOffset;

    final MythicLineConfig mlc;

    AbstractLocation location;
    AbstractVector rotation;
    String hitConditionString;
    Optional<Skill> onPointSkill;
    Optional<Skill> onEdgeSkill;
    Optional<Skill> onStarSkill;
    Optional<Skill> onHitEntitySkill;

    int parsedPoints;

    // Alias sets and defaults here differ from the annotations. "points" defaults to 32 and
    // matchCasterDirection to true.
    public PolygonMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.mlc = mlc;

        points = mlc.getPlaceholderInteger(new String[]{"points", "p"}, 32);
        distanceBetween = mlc.getPlaceholderDouble(new String[]{"distanceBetween", "distanceBetween", "distance", "density", "db"}, 0.1);
        duration = mlc.getPlaceholderInteger(new String[]{"duration", "d"}, 0);
        scale = mlc.getPlaceholderDouble(new String[]{"scale", "size", "s"}, 1.0);
        skipVertices = mlc.getPlaceholderInteger(new String[]{"skip", "star", "sv"}, 2);
        radius = mlc.getPlaceholderDouble(new String[]{"radius", "r"}, 1.0);

        pitch = mlc.getPlaceholderDouble(new String[]{"pitch"}, 0.0);
        yaw = mlc.getPlaceholderDouble(new String[]{"yaw"}, 0.0);
        roll = mlc.getPlaceholderDouble(new String[]{"roll"}, 0.0);
        rotationString = mlc.getString(new String[]{"rotation", "rot"}, "0,0,0");
        matchCasterDirection = mlc.getBoolean(new String[]{"matchCasterDirection", "matchPlayerDirection", "matchDirection", "mcd", "mpd", "md", "direction"}, true);
        fromOrigin = mlc.getBoolean(new String[]{"fromOrigin"}, false);
        directionTowardsTarget = mlc.getBoolean(new String[]{"directionTowardsTarget", "dtt"}, false);


        pointSkillName = mlc.getString(new String[]{"onpointskill", "onpoint", "op"}, "");
        edgeSkillName = mlc.getString(new String[]{"onEdgeSkill", "onedge", "oe"}, "");
        starSkillName = mlc.getString(new String[]{"onStarSkill", "onstar", "os"}, "");
        hitEntitySkillName = mlc.getString(new String[]{"onHitEntitySkill", "onhitentity", "ohe", "oh"}, "");
        hitConditionString = mlc.getString(new String[]{"hitconditions", "conditions", "cond", "c", "oC", "hC"}, null);

        xOffset = mlc.getPlaceholderDouble(new String[]{"xoffset", "xo", "x"}, 0.0);
        yOffset = mlc.getPlaceholderDouble(new String[]{"yoffset", "yo", "y"}, 0.0);
        zOffset = mlc.getPlaceholderDouble(new String[]{"zoffset", "zo", "z"}, 0.0);

        targetxOffset = mlc.getPlaceholderDouble(new String[]{"targetxoffset", "txo", "tx"}, 0.0);
        targetyOffset = mlc.getPlaceholderDouble(new String[]{"targetyoffset", "tyo", "ty"}, 0.0);
        targetzOffset = mlc.getPlaceholderDouble(new String[]{"targetzoffset", "tzo", "tz"}, 0.0);

        forwardOffset = mlc.getPlaceholderDouble(new String[]{"forwardoffset", "foffset", "fo"}, 0.0);

        // Skills and conditions are resolved in the second pass so skills defined later in the
        // files can be found. Until it runs, the Optional fields and hitConditions are still null.
        getManager().queueSecondPass(() -> {
            onPointSkill = this.getManager().getSkill(file, this, this.pointSkillName);
            // An empty name yields no skill and no error, so each callback is optional.
            if (onPointSkill.isEmpty() && !pointSkillName.isEmpty()) MythicLogger.errorMechanicConfig(this, mlc, "Could not find onPointSkill " + this.pointSkillName);

            onEdgeSkill = this.getManager().getSkill(file, this, this.edgeSkillName);
            if (onEdgeSkill.isEmpty() && !edgeSkillName.isEmpty()) MythicLogger.errorMechanicConfig(this, mlc, "Could not find onEdgeSkill " + this.edgeSkillName);

            onStarSkill = this.getManager().getSkill(file, this, this.starSkillName);
            if (onStarSkill.isEmpty() && !starSkillName.isEmpty()) MythicLogger.errorMechanicConfig(this, mlc, "Could not find onStarSkill " + this.starSkillName);

            onHitEntitySkill = this.getManager().getSkill(file, this, this.hitEntitySkillName);
            if (onHitEntitySkill.isEmpty() && !hitEntitySkillName.isEmpty()) MythicLogger.errorMechanicConfig(this, mlc, "Could not find onHitEntitySkill " + this.hitEntitySkillName);

            if (hitConditionString != null) hitConditions = getPlugin().getSkillManager().getConditions(hitConditionString);
        });
    }

    // Writes the shared fields location, parsedPoints and rotation. Overlapping casts on the same
    // instance therefore see each other's values.
    public Triple<List<AbstractLocation>, List<AbstractLocation>, List<AbstractLocation>> getLocations(PlaceholderContext context) {
        // With fromOrigin the shape centers on the skill origin rather than the target location.
        // The meta is cast to SkillMetadata, so other meta types would fail here.
        final AbstractLocation pos = fromOrigin ? ((SkillMetadata) context.meta()).getOrigin() : context.location();
        this.location = pos.clone();

        this.parsedPoints = points.get(context);
        this.rotation = this.parseRotation(rotationString, context);

        AbstractVector casterRotation;
        if (matchCasterDirection) {
            // The X slot holds pitch and the Y slot holds yaw, matching how transformVectors feeds
            // them to the X and Y rotations.
            casterRotation = new AbstractVector(pos.getPitch(), pos.getYaw(), 0);
        } else if (directionTowardsTarget) {
            // Offsets are applied to a copy of the context location to pick the aimed point, so the
            // target location itself stays where it is.
            AbstractLocation targetPos = context.location().clone().add(targetxOffset.get(context), targetyOffset.get(context), targetzOffset.get(context));
            AbstractVector directionVector = targetPos.toVector().subtract(pos.toVector());
            // Yaw from atan2(z, x) in degrees, minus 90, then wrapped into [0, 360). Example:
            // direction (0,0,1) gives 90 - 90 = 0.
            double yaw = Math.atan2(directionVector.getZ(), directionVector.getX());
            yaw = Math.toDegrees(yaw) - 90;
            yaw = (yaw + 360) % 360;
            double horizontalDistance = Math.sqrt(directionVector.getX() * directionVector.getX() + directionVector.getZ() * directionVector.getZ());
            // The Y component is negated so upward targets give negative pitch. Example: dy=1 with
            // horizontal 1 gives -45 degrees.
            double pitch = Math.atan2(-directionVector.getY(), horizontalDistance);
            pitch = Math.toDegrees(pitch);

             casterRotation = new AbstractVector(pitch, yaw, 0);

        } else {
            casterRotation = new AbstractVector(0, 0, 0);
        }

        // Only used for forwardOffset. A zero-length direction would normalize to NaN when a
        // forward offset is applied.
        AbstractVector direction = pos.getDirection();

        // points, scale and distanceBetween are each re-read per list, so placeholders that change
        // between reads can give lists that disagree.
        return new MutableTriple<>(
                transformVectors(context, getEdgeTargets(points.get(context), scale.get(context)), casterRotation, direction),
                transformVectors(context, getLineTargets(points.get(context), distanceBetween.get(context), scale.get(context)), casterRotation, direction),
                transformVectors(context, getStarLineTargets(points.get(context), distanceBetween.get(context), scale.get(context), skipVertices.get(context)), casterRotation, direction)
        );
    }

    // The order is the custom X, Y, Z rotation, then the caster pitch and yaw, then the forward
    // shift, then translation to the location, then the fixed offsets. Reordering rotations
    // changes the shape's orientation. The rotate helpers return the result of setX/setY/setZ, so
    // vectors are updated through those setters.
    List<AbstractLocation> transformVectors(PlaceholderContext context, List<AbstractVector> vectors, AbstractVector casterRotation, AbstractVector direction) {
        return vectors.stream()
                .map(vector -> rotateAroundAxisX(vector, rotation.getX())) // Apply custom rotation
                .map(vector -> rotateAroundAxisY(vector, rotation.getY()))
                .map(vector -> rotateAroundAxisZ(vector, rotation.getZ()))
                .map(vector -> rotateAroundAxisX(vector, casterRotation.getX())) // Apply caster rotation
                .map(vector -> rotateAroundAxisY(vector, casterRotation.getY()))
                .map(vector -> vector.add(direction.clone().normalize().multiply(forwardOffset.get(context)))) // Apply forward offset
                .map(vector -> this.location.clone().add(vector)) // Translate to location
                .map(shifted -> shifted.add(xOffset.get(context), yOffset.get(context), zOffset.get(context))) // Apply offsets
                .collect(Collectors.toList());
    }


    /**
     * Returns a list of evenly spaced polygon vertices.
     *
     * @param sides the number of sides of the polygon
     * @param radius the radius of the polygon
     * @return a list of evenly spaced polygon vertices
     */
    List<AbstractVector> getEdgeTargets(int sides, double radius) {
        List<AbstractVector> targets = new ArrayList<>();
        for (int i = 0; i < sides; i++) {
            // Step is 360/sides degrees. Example: 4 sides gives 0, 90, 180 and 270, with the first
            // vertex on +X. If sides is zero or less, the list is empty.
            double angle = 360.0 / sides * i;
            angle = Math.toRadians(angle);
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            AbstractVector vector = new AbstractVector(x, 0, z);
            targets.add(vector);
        }
        return targets;
    }

    /**
     * Returns a list of line points between each vertex of the polygon.
     *
     * @param sides the number of sides of the polygon
     * @param distanceBetween the distance between each point on the line
     * @param radius the radius of the polygon
     * @return a list of line points between each vertex of the polygon
     */
    List<AbstractVector> getLineTargets(int sides, double distanceBetween, double radius) {
        List<AbstractVector> targets = new ArrayList<>();
        for (int i = 0; i < sides; i++) {
            double angle = 360.0 / sides * i;
            double nextAngle = 360.0 / sides * (i + 1);
            angle = Math.toRadians(angle);
            nextAngle = Math.toRadians(nextAngle);
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            double x2 = Math.cos(nextAngle) * radius;
            double z2 = Math.sin(nextAngle) * radius;
            double deltaX = x2 - x;
            double deltaZ = z2 - z;
            double distance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            // The count is floored, so each edge gets at least one spacing and the last partial
            // gap is dropped. j stops before numSegments, so the far vertex is left out and the
            // next edge starts there. An edge shorter than distanceBetween adds no points.
            int numSegments = (int) Math.floor(distance / distanceBetween);
            // Example: radius 1 and 4 sides gives an edge of about 1.414. At 0.1 that is 14
            // points, at t = 0, 1/14, up to 13/14.
            for (int j = 0; j < numSegments; j++) {
                double t = (double) j / numSegments;
                AbstractVector vector = new AbstractVector(x + deltaX * t, 0, z + deltaZ * t);
                targets.add(vector);
            }
        }
        return targets;
    }

    /**
     * Returns a list of target vertices for a star polygon.
     *
     * @param sides The number of sides for the star polygon.
     * @param radius The radius of the star polygon.
     * @param skipVertices The number of vertices to skip between each vertex.
     *
     * @return A list of target vertices for a star polygon.
     */
    List<AbstractVector> getStarTargets(int sides, double radius, int skipVertices) {
        List<AbstractVector> targets = new ArrayList<>();
        for (int i = 0; i < sides; i++) {
            // Vertex i sits at angle step times i*(skip+1). Example: 5 sides with skip 1 visits 0,
            // 144, 288, 432 and 576 degrees, which traces a pentagram. When gcd(sides, skip+1) is
            // greater than 1, vertices repeat and only part of the star is drawn.
            double angle = 360.0 / sides * (i * (skipVertices + 1));
            angle = Math.toRadians(angle);
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            AbstractVector vector = new AbstractVector(x, 0, z);
            targets.add(vector);
        }
        return targets;
    }

    /**
     * Calculates the target line points for a star shape.
     *
     * @param sides         The number of sides of the star shape.
     * @param distanceBetween The distance between each target point on the line.
     * @param radius        The radius of the star shape.
     * @param skipVertices  The number of vertices to skip between each star vertex.
     * @return A list of AbstractVector objects representing the target points on the line.
     */
    List<AbstractVector> getStarLineTargets(int sides, double distanceBetween, double radius, int skipVertices) {
        List<AbstractVector> starVertices = getStarTargets(sides, radius, skipVertices);
        List<AbstractVector> lineTargets = new ArrayList<>();

        for (int i = 0; i < sides; i++) {
            AbstractVector currentVertex = starVertices.get(i);
            // The modulo closes the star by joining the last vertex back to the first.
            AbstractVector nextVertex = starVertices.get((i + 1) % sides);

            // Calculate the distance between the two vertices
            double deltaX = nextVertex.getX() - currentVertex.getX();
            double deltaZ = nextVertex.getZ() - currentVertex.getZ();
            double distance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);

            // Calculate the number of target points on the line
            int numSegments = (int) Math.floor(distance / distanceBetween);

            // Add the target points on the line to the list
            for (int j = 0; j < numSegments; j++) {
                double t = (double) j / numSegments;
                AbstractVector vector = new AbstractVector(currentVertex.getX() + deltaX * t, 0, currentVertex.getZ() + deltaZ * t);
                lineTargets.add(vector);
            }
        }

        return lineTargets;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        PlaceholderContext context = PlaceholderContext.builder()
                .meta(data)
                .entity(target)
                .build();

        return cast(context);
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        PlaceholderContext context = PlaceholderContext.builder()
                .meta(data)
                .location(target)
                .build();

        return cast(context);
    }

    public SkillResult cast(PlaceholderContext context) {
        Triple<List<AbstractLocation>, List<AbstractLocation>, List<AbstractLocation>> triple = getLocations(context);

        // This runs before any batch is scheduled. Each hit entity is therefore reported once per
        // cast across all three lists, even for delayed batches. Each cast has a set of its own,
        // so overlapping casts on the same instance do not share their hits.
        HashSet<AbstractEntity> seenEntities = new HashSet<>();
        // Types 0, 1 and 2 map to the edge, point and star skills in executePoint. The vertex list
        // is passed as type 0 and so drives the edge skill, while the edge lines drive the point
        // skill.
        handleLocations(context, triple.getLeft(), 0, seenEntities);
        handleLocations(context, triple.getMiddle(), 1, seenEntities);
        handleLocations(context, triple.getRight(), 2, seenEntities);
        return SkillResult.SUCCESS;
    }

    /**
     * Handles the execution of a list of locations with the given context and type.
     * If the specified duration is greater than 0, the locations will be executed in
     * batches with a delay between each batch. Otherwise, the locations will be executed
     * sequentially.
     *
     * @param context The context of the skill.
     * @param locations The list of locations to execute.
     * @param type The type of execution to perform.
     */
    void handleLocations(PlaceholderContext context, List<AbstractLocation> locations, int type, HashSet<AbstractEntity> seenEntities) {
        // Resolve the duration for this context.
        int finalDuration = duration.get(context);

        // If the specified duration is greater than 0, execute the locations in batches with a delay.
        if (finalDuration > 0) {
            // Split the locations into batches based on the specified duration.
            List<List<AbstractLocation>> partitions = splitListEqually(locations, finalDuration);

            // Execute each batch of locations with a delay.
            int delay = 0;
            // The counter is incremented but never read.
            AtomicInteger count = new AtomicInteger();
            for (List<AbstractLocation> partition : partitions) {
                // Batches run on the main thread, one tick apart, so skills and entity lookups
                // stay on the thread the game API expects.
                Schedulers.sync().runLater(() -> {
                    for (AbstractLocation point : partition) {
                        executePoint(point, context, type, seenEntities);
                        count.getAndIncrement();
                    }
                }, delay);
                delay++;
            }
        } else { // Otherwise, execute the locations sequentially.
            for (AbstractLocation point : locations) {
                executePoint(point, context, type, seenEntities);
            }
        }
    }

    /**
     * Executes the specified location with the given context and type.
     * If the type is 0, the edge skill will be executed at the location, if it is 1
     * the point skill, otherwise the star skill.
     *
     * @param vector The location to execute.
     * @param context The context of the skill.
     * @param type The type of execution to perform.
     */
    void executePoint(AbstractLocation vector, PlaceholderContext context, int type, HashSet<AbstractEntity> seenEntities) {
        // Each point's skill gets a deep clone with that point as origin and target, as the hit
        // skill does, so the shared metadata keeps its own locations.
        SkillMetadata data = (SkillMetadata) context.meta();
        if (type == 0) onEdgeSkill.ifPresent(skill -> skill.execute(data.deepClone().setOrigin(vector).setLocationTarget(vector)));
        else if (type == 1) onPointSkill.ifPresent(skill -> skill.execute(data.deepClone().setOrigin(vector).setLocationTarget(vector)));
        else onStarSkill.ifPresent(skill -> skill.execute(data.deepClone().setOrigin(vector).setLocationTarget(vector)));
        onHitEntitySkill.ifPresent(skill -> {
            if (skill.isUsable(data)) {
                // Entities already hit earlier in this cast are excluded, and nothing runs when no
                // new entity is found, so an empty target set does not fall back to the caster.
                Collection<AbstractEntity> entities = getEntitiesNearPoint(data, radius.get(context), vector, seenEntities);
                if (entities.isEmpty()) return;

                SkillMetadata meta = data.deepClone();
                meta.setEntityTargets(entities);
                meta.setOrigin(vector);

                skill.execute(meta);
            }
        });
    }

    AbstractVector parseRotation(String rotationString, PlaceholderContext context) {
        String[] split = rotationString.split(",");
        double x = 0;
        double y = 0;
        double z = 0;

        if (split.length == 3) {
            try {
                // Each part may be a placeholder. Any count other than three parts logs an error
                // and leaves the rotation at zero.
                x = PlaceholderDouble.of(split[0]).get(context);
                y = PlaceholderDouble.of(split[1]).get(context);
                z = PlaceholderDouble.of(split[2]).get(context);
            } catch (NumberFormatException e) {
                MythicLogger.error("Invalid format for " + rotationString + " in " + mlc.getLine());
            }
        } else MythicLogger.error("Invalid format for " + rotationString + " in " + mlc.getLine());

        // A non-zero pitch, yaw or roll overrides the matching rotation component. An explicit 0
        // cannot override it, because 0 is read as unset.
        double pitch = this.pitch.get(context);
        if (pitch != 0) x = pitch;

        double yaw = this.yaw.get(context);
        if (yaw != 0) y = yaw;

        double roll = this.roll.get(context);
        if (roll != 0) z = roll;

        return new AbstractVector(x, y, z);
    }

    AbstractVector rotateAroundAxisX(AbstractVector v, double angle) {
        angle = Math.toRadians(angle);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double y = v.getY() * cos - v.getZ() * sin;
        double z = v.getY() * sin + v.getZ() * cos;
        return v.setY(y).setZ(z);
    }

    AbstractVector rotateAroundAxisY(AbstractVector v, double angle) {
        // The angle is negated, unlike the X and Z rotations, to suit the yaw sign convention.
        angle = -angle;
        angle = Math.toRadians(angle);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double x = v.getX() * cos + v.getZ() * sin;
        double z = v.getX() * -sin + v.getZ() * cos;
        return v.setX(x).setZ(z);
    }

    AbstractVector rotateAroundAxisZ(AbstractVector v, double angle) {
        angle = Math.toRadians(angle);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double x = v.getX() * cos - v.getY() * sin;
        double y = v.getX() * sin + v.getY() * cos;
        return v.setX(x).setY(y);
    }

    Collection<AbstractEntity> getEntitiesNearPoint(SkillMetadata data, double radius, AbstractLocation vector, HashSet<AbstractEntity> seenEntities) {

        Collection<AbstractEntity> targets = Lists.newArrayList();

        // Finds candidates near the point, then keeps only those whose box overlaps a cube of
        // half-size radius. The caster is excluded by UUID.
        for (AbstractEntity entity : getPlugin().getVolatileCodeHandler().getWorldHandler().getEntitiesNearLocation(vector, radius)) {
            if (seenEntities.contains(entity)) {
                continue;
            }
            // Needs a caster that wraps an entity, since getEntity() is dereferenced.
            if (!entity.getUniqueId().equals(data.getCaster().getEntity().getUniqueId())
                    && getBoundingBox(vector, radius).overlaps(entity.getBukkitEntity().getBoundingBox())
                    && entityPassesConditions(data, entity)) {
                seenEntities.add(entity);
                targets.add(entity);
            }
        }

        return targets;
    }

    boolean entityPassesConditions(SkillMetadata data, AbstractEntity entity) {
        // A null list means no conditions, or that they were never loaded, and every entity
        // passes.
        if (hitConditions != null)
            for (SkillCondition condition : hitConditions)
                if (!condition.evaluateToEntity(data, entity))
                    return false;

        return true;
    }

    // Deals items round-robin into numOfSublists lists. Sublists can be empty when the list is
    // shorter than the count. A count of 0 makes the modulo throw ArithmeticException when the
    // list is non-empty.
    public static <T> List<List<T>> splitListEqually(List<T> list, int numOfSublists) {
        List<List<T>> sublists = new ArrayList<>(numOfSublists);
        for (int i = 0; i < numOfSublists; i++) {
            sublists.add(new ArrayList<>());
        }
        for (int i = 0; i < list.size(); i++) {
            int sublistIndex = i % numOfSublists;
            sublists.get(sublistIndex).add(list.get(i));
        }
        return sublists;
    }

    public BoundingBox getBoundingBox(AbstractLocation location, double radius) {
        // The radius is used as the half-extent on each axis, so the box side is 2*radius.
        // Example: radius 1 gives a 2x2x2 cube centered on the point.
        return BoundingBox.of(BukkitAdapter.adapt(location), radius, radius, radius);
    }

}
