/*
 * Turns a cast into a curved row of points and runs configured skills along it. The constructor
 * reads the settings and queues a second pass that resolves the skill names and hit conditions.
 * castAtEntity and castAtLocation build a placeholder context and hand it to cast. cast asks
 * getLocations for the points, which builds a flat arc with getArcTargets, rotates it, then moves
 * it to the cast position. Each point then goes through executePoint, either all in one call or
 * spread over later scheduler runs. getLocations stores the parsed points, angle, rotation and
 * base location in instance fields that getArcTargets and the pipeline read, so one instance
 * shares them across casts.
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
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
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

import org.bukkit.util.BoundingBox;

/**
 * Used both on an entity target and on a location target; the two entry points differ only in what
 * they put into the placeholder context.
 */
@MythicMechanic(author = "Torvin", name = "slash", aliases = {}, description = "Creates a slash")
@SuppressWarnings("all")
public class SlashMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {
	// Count of arc points, read in the constructor with a default of 32; a value of 1 puts the
	// single point at the arc's start.
	@MythicField(name = "points",
			aliases = "p",
			description = "Amount of points in the arc",
			defValue = "10")
	final PlaceholderInt points;
	// Number of scheduler runs the points are spread over; zero or less runs every point in the
	// calling thread at once.
	@MythicField(name = "duration",
			aliases = "d",
			description = "Number of iterations",
			defValue = "0")
	final PlaceholderInt duration;
	// Scales the sine term, so it sets the arc's sideways reach along local X before any rotation.
	@MythicField(name = "width",
			aliases = "w",
			description = "The width of the arc",
			defValue = "1")
	final PlaceholderDouble width;
	// Scales the cosine term, so it sets the arc's reach along local Z, the middle point's
	// direction, before any rotation.
	@MythicField(name = "height",
			aliases = "h",
			description = "The height of the arc",
			defValue = "1")
	final PlaceholderDouble height;
	@MythicField(name = "angle",
			aliases = {"a", "arc"},
			description = "The size of the arc in degrees",
			defValue = "180")
	final PlaceholderDouble angle;
	// Added after all rotations and after moving to the base location, so these shift every point
	// along world axes, not along the slash's facing.
	@MythicField(name = "xOffset",
			aliases = {"xo", "x"},
			description = "X-axis offset",
			defValue = "0")
	final PlaceholderDouble xOffset;
	@MythicField(name = "yOffset",
			aliases = {"yo", "y"},
			description = "Y-axis offset",
			defValue = "0")
	final PlaceholderDouble yOffset;
	@MythicField(name = "zOffset",
			aliases = {"zo", "z"},
			description = "Z-axis offset",
			defValue = "0")
	final PlaceholderDouble zOffset;
	// The three target offsets are read only when directionTowardsTarget is set and
	// matchCasterDirection is not, and only change the aim direction.
	@MythicField(name = "targetxOffset",
			aliases = {"xo", "x"},
			description = "Target X-axis offset",
			defValue = "0")
	final PlaceholderDouble targetxOffset;
	@MythicField(name = "targetyOffset",
			aliases = {"yo", "y"},
			description = "Target Y-axis offset",
			defValue = "0")
	final PlaceholderDouble targetyOffset;
	@MythicField(name = "targetzOffset",
			aliases = {"zo", "z"},
			description = "Target Z-axis offset",
			defValue = "0")
	final PlaceholderDouble targetzOffset;
	// Distance each point is pushed along the base location's facing direction, applied after the
	// rotations.
	@MythicField(name = "forwardOffset",
			aliases = {"foffset", "fo"},
			description = "Forward offset",
			defValue = "0")
	final PlaceholderDouble forwardOffset;
	// A non-zero pitch, yaw or roll replaces the matching X, Y or Z part of the parsed rotation
	// string; zero keeps the string's value.
	@MythicField(name = "pitch",
			description = "The pitch rotation",
			defValue = "0")
	final PlaceholderDouble pitch;
	@MythicField(name = "yaw",
			description = "The yaw rotation",
			defValue = "0")
	final PlaceholderDouble yaw;
	@MythicField(name = "roll",
			description = "The roll rotation",
			defValue = "0")
	final PlaceholderDouble roll;
	// Half the side length of the cube used to find entities around each point.
	@MythicField(name = "radius",
			description = "The hit radius",
			defValue = "1")
	final PlaceholderDouble radius;
	// When it resolves to a value above zero, only the point at that zero-based index is used; an
	// index at or past the point count makes List.get throw.
	@MythicField(
			name = "specificStep",
			aliases = "ss",
			description = "The specific step index of the slash to use")
	protected PlaceholderInt specificStep;

	// The four skill names are looked up in the second pass; an empty name leaves the skill absent
	// and logs nothing.
	@MythicField(name = "onPointSkill",
			aliases = {"onpoint", "op"},
			description = "Skill triggered at each point",
			defValue = "")
	final String pointSkillName;
	@MythicField(name = "onEndSkill",
			aliases = {"onend", "oe"},
			description = "Skill triggered at the end",
			defValue = "")
	final String endSkillName;
	@MythicField(name = "onStartSkill",
			aliases = {"onstart", "os"},
			description = "Skill triggered at the start",
			defValue = "")
	final String startSkillName;
	@MythicField(name = "onHitEntitySkill",
			aliases = {"onhitentity", "ohe", "oh"},
			description = "Skill triggered when it hits an entity",
			defValue = "")
	final String hitEntitySkillName;
	// Three comma-separated placeholder values in degrees, applied as rotations about X, then Y,
	// then Z.
	@MythicField(name = "rotation",
			aliases = "rot",
			description = "The rotation of the cube, in the x,y,z format",
			defValue = "0,0,0")
	final String rotationString;
	// Read with a default of true in the constructor, and checked before directionTowardsTarget,
	// so it wins when both are set.
	@MythicField(
			name = "matchCasterDirection",
			aliases = {"matchPlayerDirection", "matchDirection", "mcd", "mpd", "md", "direction"},
			description = "Match the caster's direction",
			defValue = "false")
	final boolean matchCasterDirection;
	@MythicField(name = "directionTowardsTarget",
			description = "If the yaw/pitch should be calculated to aim to the target",
			defValue = "false")
	protected boolean directionTowardsTarget;
	// Takes the arc's base position from the skill origin instead of the context location.
	@MythicField(name = "fromOrigin",
			description = "Calculate the arc from the origin",
			defValue = "false")
	final boolean fromOrigin;

	// Stays null when no condition string is given, which lets every entity pass.
	@MythicField(name = "hitConditions",
			aliases = {"conditions", "cond", "c", "oC", "hC"},
			defValue = "NONE",
			description = "Conditions applied to the hit target")
	List<SkillCondition> hitConditions = null;

	// Kept so parseRotation can name the config line in its error messages.
	final MythicLineConfig mlc;


	// Overwritten on each getLocations call and read by the point pipeline that follows it.
	AbstractLocation location;
	AbstractVector rotation;
	String hitConditionString;
	// These four are assigned only inside the queued second pass, so executePoint relies on that
	// pass having run before any cast.
	Optional<Skill> onStartSkill;
	Optional<Skill> onPointSkill;
	Optional<Skill> onEndSkill;
	Optional<Skill> onHitEntitySkill;
	// Set by getLocations just before it calls getArcTargets, which reads them instead of taking
	// them as arguments.
	double parsedAngle;
	int parsedPoints;

	// Reads every setting from the line config; the referenced skills and conditions are resolved
	// later through queueSecondPass, not here.
	public SlashMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.mlc = mlc;

		this.points = mlc.getPlaceholderInteger(new String[]{"points", "p"}, 32);
		this.duration = mlc.getPlaceholderInteger(new String[]{"duration", "d"}, 0);
		this.width = mlc.getPlaceholderDouble(new String[]{"width", "w"}, 1);
		this.height = mlc.getPlaceholderDouble(new String[]{"height", "h"}, 1);
		this.radius = mlc.getPlaceholderDouble(new String[]{"radius", "r"}, 1);
		this.angle = mlc.getPlaceholderDouble(new String[]{"angle", "a", "arc"}, 180);

		this.pitch = mlc.getPlaceholderDouble(new String[] {"pitch"}, 0);
		this.yaw = mlc.getPlaceholderDouble(new String[] {"yaw"}, 0);
		this.roll = mlc.getPlaceholderDouble(new String[] {"roll"}, 0);
		
		this.rotationString = mlc.getString(new String[]{"rotation", "rot"}, "0,0,0");
		this.matchCasterDirection = mlc.getBoolean(
				new String[]{"matchCasterDirection", "matchPlayerDirection", "matchDirection", "mcd", "mpd", "md", "direction"},
				true);
		this.fromOrigin = mlc.getBoolean(new String[]{"fromOrigin"}, false);
		this.directionTowardsTarget = mlc.getBoolean(new String[]{"directionTowardsTarget", "dtt"}, false);
		this.specificStep = mlc.getPlaceholderInteger(new String[]{"specificStep", "ss"}, 0);

		this.pointSkillName = mlc.getString(new String[]{"onpointskill", "onpoint", "op"}, "");
		this.endSkillName = mlc.getString(new String[]{"onendskill", "onend", "oe"}, "");
		this.startSkillName = mlc.getString(new String[]{"onstartskill", "onstart", "os"}, "");
		this.hitEntitySkillName = mlc.getString(new String[]{"onHitEntitySkill", "onhitentity", "ohe", "oh"}, "");
		this.hitConditionString = mlc.getString(new String[]{"hitconditions", "conditions", "cond", "c", "oC", "hC"}, null);

		/*
		 * Offsets
		 */
		this.xOffset = mlc.getPlaceholderDouble(new String[]{"xoffset", "xo", "x"}, 0);
		this.yOffset = mlc.getPlaceholderDouble(new String[]{"yoffset", "yo", "y"}, 0);
		this.zOffset = mlc.getPlaceholderDouble(new String[]{"zoffset", "zo", "z"}, 0);

		this.targetxOffset = mlc.getPlaceholderDouble(new String[]{"targetxoffset", "txo", "tx"}, 0);
		this.targetyOffset = mlc.getPlaceholderDouble(new String[]{"targetyoffset", "tyo", "ty"}, 0);
		this.targetzOffset = mlc.getPlaceholderDouble(new String[]{"targetzoffset", "tzo", "tz"}, 0);

		this.forwardOffset = mlc.getPlaceholderDouble(new String[]{"forwardoffset", "foffset", "fo"}, 0);
		
		// Each lookup result is stored even when empty, so the fields become empty Optionals
		// rather than staying null; an error is logged only when a non-empty name was not found.
		getManager().queueSecondPass(() -> {
			onPointSkill = getManager().getSkill(file, this, pointSkillName);
			if (onPointSkill.isEmpty() && !pointSkillName.isEmpty()) {
				MythicLogger.errorMechanicConfig(this, mlc, "Could not find onPointSkill " + pointSkillName);
			}
			onEndSkill = getManager().getSkill(file, this, endSkillName);
			if (onEndSkill.isEmpty() && !endSkillName.isEmpty()) {
				MythicLogger.errorMechanicConfig(this, mlc, "Could not find onEndSkill " + endSkillName);
			}
			onStartSkill = getManager().getSkill(file, this, startSkillName);
			if (onStartSkill.isEmpty() && !startSkillName.isEmpty()) {
				MythicLogger.errorMechanicConfig(this, mlc, "Could not find onStartSkill " + startSkillName);
			}
			onHitEntitySkill = getManager().getSkill(file, this, hitEntitySkillName);
			if (onHitEntitySkill.isEmpty() && !hitEntitySkillName.isEmpty()) {
				MythicLogger.errorMechanicConfig(this, mlc, "Could not find onHitEntitySkill " + hitEntitySkillName);
			}
			// Conditions are parsed only when a string was given; otherwise hitConditions keeps
			// its null value.
			if (hitConditionString != null) {
				hitConditions = getPlugin().getSkillManager().getConditions(hitConditionString);
			}

		});
		
	}
	
	// Builds the world positions for one cast in arc order, and refreshes the shared parsed fields
	// along the way.
	public List<AbstractLocation> getLocations(PlaceholderContext context) {
		
		AbstractLocation pos = fromOrigin ? context.skillMetadata().getOrigin() : context.location();
		// A copy, so adding each point to it later leaves pos and its direction unchanged.
		location = pos.clone();

		this.parsedPoints = this.points.get(context);
		this.parsedAngle = this.angle.get(context);

		rotation = parseRotation(rotationString, context);

		AbstractVector casterRotation;
		if (matchCasterDirection) {
			// The base location's own pitch and yaw become X and Y, which the pipeline feeds to
			// the X and Y rotations.
			casterRotation = new AbstractVector(pos.getPitch(), pos.getYaw(), 0.0f);
		} else if (directionTowardsTarget) {
			// The target offset is applied to a copy of context.location(), only to find the aim
			// direction.
			AbstractLocation targetPos = context.location().clone().add(
					this.targetxOffset.get(context),
					this.targetyOffset.get(context),
					this.targetzOffset.get(context)
			);
			// Points from the arc's base position to the offset target.
			AbstractVector directionVector = targetPos.toVector().subtract(pos.toVector());

			// Example: a target straight along +Z gives atan2(1, 0) = 90, minus 90 = 0; a target
			// along -X gives 180 - 90 = 90.
			double yaw = Math.atan2(directionVector.getZ(), directionVector.getX());
			yaw = Math.toDegrees(yaw) - 90;
			// Make sure yaw is between 0 and 360
			yaw = (yaw + 360) % 360;

			double horizontalDistance = Math.sqrt(directionVector.getX() * directionVector.getX() + directionVector.getZ() * directionVector.getZ());
			// A target above the base gives negative pitch; one unit up and one across gives -45
			// degrees.
			double pitch = Math.atan2(-directionVector.getY(), horizontalDistance);
			pitch = Math.toDegrees(pitch);
			casterRotation = new AbstractVector(pitch, yaw, 0.0);
		} else {
			// With neither option only the configured rotation applies.
			casterRotation = new AbstractVector(0, 0, 0);
		}

		AbstractVector direction = pos.getDirection();

		// The flat arc lies in the X-Z plane at Y = 0, centred on the base position.
		List<AbstractVector> vectors = getArcTargets(width.get(context), height.get(context));

		// The order matters: the configured X, Y, Z rotations shape the arc first, then pitch and
		// yaw aim it, then the forward push and the move to world space follow, so the offsets are
		// never rotated.
		return vectors
				.stream()
				.map(it -> this.rotateAroundAxisX(it, rotation.getX()))
				.map(it -> this.rotateAroundAxisY(it, rotation.getY()))
				.map(it -> this.rotateAroundAxisZ(it, rotation.getZ()))
				.map(it -> this.rotateAroundAxisX(it, casterRotation.getX()))
				.map(it -> this.rotateAroundAxisY(it, casterRotation.getY()))
				.map(it -> it.add(direction.clone().normalize().multiply(forwardOffset.get(context))))
				.map(it -> location.clone().add(it))
				.map(it -> it.add(xOffset.get(context), yOffset.get(context), zOffset.get(context)))
				.collect(Collectors.toList());
	}
	
	List<AbstractVector> getArcTargets(double width, double height) {
		List<AbstractVector> targets = new ArrayList<>();
		
		// With one point the step is zero; the loop then uses i = 0
		// only, so the single point sits at the start angle, -angle/2. Example: angle 180, points
		// 10 gives a 20 degree step from -90 to +90, so the first and last points lie on the arc's
		// two ends.
		double angleStep = parsedPoints > 1 ? parsedAngle / (parsedPoints - 1) : 0;
		
		// Example: angle 180, width 2, height 1 puts the first point at (-2, 0, 0) and the middle
		// point at (0, 0, 1).
		double startingAngle = -parsedAngle / 2;
		for (int i = 0; i < parsedPoints; i++) {
			double currentAngle = Math.toRadians(startingAngle + (i * angleStep));

			double x = width * Math.sin(currentAngle);
			double z = height * Math.cos(currentAngle);
			
			AbstractVector vector = new AbstractVector(x, 0, z);
			targets.add(vector);
		}
		
		return targets;
	}
	
	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Both entry points wrap the metadata with their target in a context and delegate to cast.
		return cast(PlaceholderContext.builder().meta(data).entity(target).build());
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		return cast(PlaceholderContext.builder().meta(data).location(target).build());
	}
	
	// Always reports success once the points are computed, before any scheduled parts have run.
	public SkillResult cast(PlaceholderContext context) {
		List<AbstractLocation> locations = getLocations(context);
		
		if (this.specificStep != null) {
			int desiredStep = specificStep.get(context);
			
			if (desiredStep > 0) {
				AbstractLocation wantedLocation = locations.get(desiredStep);
				locations = List.of(wantedLocation);
			}
		}
		// Made once per cast so an entity is hit at most once per slash across all its points
		// and ticks. Each cast has a set of its own, so overlapping casts of the same mechanic
		// do not share it.
		HashSet<AbstractEntity> seenEntities = new HashSet<>();
		
		int counter = 0;
		int finalDuration = this.duration.get(context);
		if (finalDuration > 0) {
			// Example: 32 points and duration 5 give parts of 7, 7, 6, 6, 6 that run at delays 0
			// to 4; a duration above the point count leaves trailing parts empty.
			List<List<AbstractLocation>> partitions = splitList(locations, finalDuration);
			int delay = 0;
			// One counter is shared by every scheduled part, so the stage keeps rising across
			// parts, from 0 at the first point to 1 at the last, instead of restarting in each
			// part.
			AtomicInteger count = new AtomicInteger();
			for (List<AbstractLocation> partition : partitions) {
				// The full list size, not the part size, so stage is measured against the whole
				// arc.
				int locationSize = locations.size();
                Schedulers.sync().runLater(() -> {
                    for (AbstractLocation abstractLocation1 : partition) {
                        this.executePoint(abstractLocation1, context, ((double) count.get()) / (locationSize - 1), seenEntities);
                        count.getAndIncrement();
                    }
                }, delay);
				delay++;
			}
		} else {
			for (AbstractLocation abstractLocation : locations) {
				// With 10 points the stages run 0, 1/9, 2/9 and so on up to exactly 1.0.
				this.executePoint(abstractLocation, context, ((double) counter) / (locations.size() - 1), seenEntities);
				counter++;
			}
		}
		
		return SkillResult.SUCCESS;
	}
	
	// Stage 0 runs the start skill instead of the point skill and stage 1.0 runs the end skill
	// instead; if that skill is absent the point skill runs there. Each skill gets a deep clone of
	// the metadata with the point as its origin and location target.
	void executePoint(AbstractLocation vector, PlaceholderContext context, double stage, HashSet<AbstractEntity> seenEntities) {
		if (stage == 0 && onStartSkill.isPresent()) {
		    onStartSkill.get().execute(context.skillMetadata().deepClone().setOrigin(vector).setLocationTarget(vector));
		} else if (stage == 1.0 && onEndSkill.isPresent()) {
		    onEndSkill.get().execute(context.skillMetadata().deepClone().setOrigin(vector).setLocationTarget(vector));
		} else {
		    onPointSkill.ifPresent(skill -> skill.execute(context.skillMetadata().deepClone().setOrigin(vector).setLocationTarget(vector)));
		}
		
		// The hit skill's usability is checked against the original metadata, and it runs only
		// when at least one new entity qualifies.
		onHitEntitySkill.ifPresent(skill -> {
			if (skill.isUsable(context.skillMetadata())) {
				Collection<AbstractEntity> entities = getEntitiesNearPoint(context, radius.get(context), vector, seenEntities);
				if (entities.isEmpty()) return;

				SkillMetadata meta = context.skillMetadata().deepClone();
				meta.setEntityTargets(entities);
				meta.setOrigin(vector);

				skill.execute(meta);
			}
		});
	}

	// The string must split into exactly three parts, or all three angles stay zero and an error
	// is logged; if a later part fails to parse, the values already parsed are kept.
	AbstractVector parseRotation(String rotationString, PlaceholderContext context) {
		String[] split = rotationString.split(",");

		double x = 0;
		double y = 0;
		double z = 0;
		if (split.length == 3) {
			try {
				x = PlaceholderDouble.of(split[0]).get(context);
				y = PlaceholderDouble.of(split[1]).get(context);
				z = PlaceholderDouble.of(split[2]).get(context);
			} catch (NumberFormatException e) {
				MythicLogger.error("Invalid format for " + rotationString + " in " + mlc.getLine());
			}
		} else {
			MythicLogger.error("Invalid format for " + rotationString + " in " + mlc.getLine());
		}

		double pitch = this.pitch.get(context);
		// Example: rotation "10,20,30" with yaw 45 gives (10, 45, 30).
		if (pitch != 0) x = pitch;
		double yaw = this.yaw.get(context);
		if (yaw != 0) y = yaw;
		double roll = this.roll.get(context);
		if (roll != 0) z = roll;

		return new AbstractVector(x, y, z);
	}

	// Rotates in the Y-Z plane; (0, 0, 1) at 90 degrees becomes (0, -1, 0), so positive pitch
	// tilts the forward point downward.
	AbstractVector rotateAroundAxisX(AbstractVector v, double angle) {
		angle = Math.toRadians(angle);
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double y = v.getY() * cos - v.getZ() * sin;
		double z = v.getY() * sin + v.getZ() * cos;
		return v.setY(y).setZ(z);
	}

	// The angle is negated first, so (0, 0, 1) at yaw 90 becomes (-1, 0, 0), the same heading a
	// yaw of 90 gives a base location's direction.
	AbstractVector rotateAroundAxisY(AbstractVector v, double angle) {
		angle = -angle;
		angle = Math.toRadians(angle);
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double x = v.getX() * cos + v.getZ() * sin;
		double z = v.getX() * -sin + v.getZ() * cos;
		return v.setX(x).setZ(z);
	}

	// Rotates in the X-Y plane; (1, 0, 0) at 90 degrees becomes (0, 1, 0).
	AbstractVector rotateAroundAxisZ(AbstractVector v, double angle) {
		angle = Math.toRadians(angle);
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double x = v.getX() * cos - v.getY() * sin;
		double y = v.getX() * sin + v.getY() * cos;
		return v.setX(x).setY(y);
	}

	// Collects entities that are new to this cast, not the caster, inside the cube around the
	// point, and pass the hit conditions.
	Collection<AbstractEntity> getEntitiesNearPoint(PlaceholderContext context, double radius, AbstractLocation vector, HashSet<AbstractEntity> seenEntities) {
		Collection<AbstractEntity> targets = Lists.newArrayList();
		// The radius query gives candidates, which the cube overlap test below then narrows.
		for (AbstractEntity p : getPlugin().getVolatileCodeHandler().getWorldHandler().getEntitiesNearLocation(vector, radius)) {
			// Check if we've already seen this entity
			if (!seenEntities.contains(p)
					// Don't hit ourselves
					&& !p.getUniqueId().equals(context.meta().getCaster().getEntity().getUniqueId())
					// If in Folia, only hit entities that are in the same region as the spell
					&& (!ServerVersion.isFolia() || FoliaHelper.isOwnedByCurrentRegion(p.getBukkitEntity()))
					// Only hit entities that are actually hit
					&& getBoundingBox(vector, radius).overlaps(p.getBukkitEntity().getBoundingBox())
					// Check conditions
					&& entityPassesConditions(context, p)) {
				
				// An entity is marked seen only after it passes every check, so one that fails the
				// conditions at this point can still be hit at a later point.
				seenEntities.add(p);
				targets.add(p);
			}
		}
		return targets;
	}

	// Stops at the first condition that fails for the entity; with no condition list, every entity
	// passes.
	boolean entityPassesConditions(PlaceholderContext context, AbstractEntity entity) {
		if (hitConditions != null) {
			for (SkillCondition condition : hitConditions)
				if (!condition.evaluateToEntity(context.skillMetadata(), entity)) return false;
		}
		return true;
	}


	// Requires n above zero; cast only calls it with a positive duration. The first size % n parts
	// get one extra item. Example: 10 items in 3 parts gives index ranges [0,4), [4,7) and [7,10).
	// Each part is copied into its own ArrayList.
	public static <T> List<List<T>> splitList(List<T> list, int n) {
		List<List<T>> parts = new ArrayList<>();
		int size = list.size();
		int partSize = size / n;
		int remainder = size % n;
		
		for (int i = 0; i < n; i++) {
			int fromIndex = i * partSize + Math.min(i, remainder);
			int toIndex = fromIndex + partSize + (i < remainder ? 1 : 0);
			parts.add(new ArrayList<>(list.subList(fromIndex, toIndex)));
		}
		
		return parts;
	}

	// Bukkit's BoundingBox.of takes these as distances in both directions from the centre, so the
	// cube's side is twice the radius.
	public BoundingBox getBoundingBox(AbstractLocation location, double radius) { 
		return BoundingBox.of(BukkitAdapter.adapt(location), radius, radius, radius);
	}
}
