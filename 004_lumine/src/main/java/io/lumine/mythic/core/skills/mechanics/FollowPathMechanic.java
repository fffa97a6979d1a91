/*
 * Drives a non-player entity along a configured list of points, one after another, as a
 * single-stack aura. The constructor parses the path string into point objects that either hold
 * fixed coordinates or hold a targeter. Each cast builds a Tracker whose tick navigates toward the
 * current point and advances when the entity is within tolerance. On a distance or time timeout,
 * the tick teleports the entity to that point and advances. After the last point it runs the
 * onGoal skill and terminates.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.serialize.Locus;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;

@MythicMechanic(author = "Ashijin", name = "followPath", aliases = { "path" }, description = "Follow a path to a location")
public class FollowPathMechanic extends Aura implements ITargetedEntitySkill {

	// Holds the parsed points in path order and is shared by every tracker. It stays empty when
	// the path option is missing, and each tracker then ends on its first tick.
	private List<PathTarget> points = Lists.newArrayList();
	private PlaceholderFloat speed;
	// Stored squared so ticks can compare against distanceSquared without a square root; the
	// default tolerance of 1.5 becomes 2.25.
	private double toleranceSquared;
	private PlaceholderDouble timeoutDistance;
	private PlaceholderInt timeoutTime;

	@MythicField(name = "onGoal", aliases = { "og", "then" }, version = "4.14", description = "Skill to execute when the destination is reached")
	protected Optional<Skill> onGoalSkill = Optional.empty();
	protected String onGoalSkillName;

	public FollowPathMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);

		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// The duration defaults to Integer.MAX_VALUE, so a path normally ends by reaching its goal
		// or by terminate() rather than by running out of ticks.
		this.duration = mlc.getPlaceholderInteger(new String[] { "ticks", "t", "duration", "d", "time", "t" }, Integer.MAX_VALUE,
				new String[0]);
		// Fixes the aura to one name with a single charge and a single stack.
		this.auraName = Optional.of(PlaceholderString.of("#pathing"));
		this.charges = PlaceholderInt.of("1");
		this.maxStacks = PlaceholderInt.of("1");
		this.mergeAll = true;

		this.timeoutDistance = mlc.getPlaceholderDouble(new String[] { "timeoutdistance", "td", "maxdistance", "md" },
				(PlaceholderDouble) null, new String[0]);
		this.timeoutTime = mlc.getPlaceholderInteger(new String[] { "timeouttime", "tt" }, (PlaceholderInt) null,
				new String[0]);

		String pathString = mlc.getString(new String[] { "path", "p" }, null);

		if (pathString == null) {
			MythicLogger.errorMechanicConfig(this, mlc, "Path is required");
			// Returning here leaves speed, tolerance and onGoal unset; the empty points list stops
			// any tracker before they are read.
			return;
		}

		this.speed = mlc.getPlaceholderFloat(new String[] { "speed", "s" }, 1f);
		this.toleranceSquared = Math.pow(mlc.getDouble(new String[] { "tolerance" }, 1.5d), 2);
		this.onGoalSkillName = mlc.getString(new String[] { "ongoalskill", "ongoal", "og", "then" });

		// A point in parentheses has its outer brackets stripped and is parsed as a Locus; a point
		// starting with @ is resolved as a targeter; anything else is logged and skipped.
		List<String> pathPoints = splitPathString(pathString);

		for (String point : pathPoints) {
			if (point.startsWith("(")) {
				point = point.substring(1, point.length() - 1);
				this.points.add(new PathLocation(point));
			} else if (point.startsWith("@")) {
				this.points.add(new PathTargeter(point));
			} else {
				MythicLogger.errorMechanicConfig(this, mlc, "Invalid path point format: " + point);
			}
		}

		// The onGoal lookup is deferred to the executor's queued second pass instead of running
		// during construction.
		getManager().queueSecondPass(() -> {
			if (this.onGoalSkillName != null) {
				this.onGoalSkill = getManager().getSkill(file, this, this.onGoalSkillName);
			}
		});
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

		// Players are rejected; for other entities, the Tracker constructor starts the aura
		// itself.
		if (target.isPlayer()) {
			return SkillResult.INVALID_TARGET;
		}

		new Tracker(data, target);
		return SkillResult.SUCCESS;
	}

	private class Tracker extends AuraTracker implements IParentSkill, Runnable {

		private AbstractLocation currentTarget;
		private int currentPointIndex = 0;
		/**
		 * The value -1 disables this check; otherwise it holds the configured distance squared, so
		 * 20 becomes 400.
		 */
		private double timeoutDistance = -1;
		/**
		 * The value -1 disables this check; otherwise it is an absolute deadline in milliseconds,
		 * reset at every point.
		 */
		private long timeoutTime = -1;

		public Tracker(SkillMetadata data, AbstractEntity entity) {
			super(entity, data);

			if (points.isEmpty() == false) {
				// Only the first point is resolved here; each later point is resolved in next(),
				// when its predecessor is reached, so a targeter point reflects the state at that
				// moment.
				this.currentTarget = points.get(0).getLocation(data, entity);
			}

			if (FollowPathMechanic.this.timeoutDistance != null) {
				this.timeoutDistance = Math.pow(FollowPathMechanic.this.timeoutDistance.get(data), 2);
			}

			if (FollowPathMechanic.this.timeoutTime != null) {
				this.timeoutTime = System.currentTimeMillis() + FollowPathMechanic.this.timeoutTime.get(data);
			}

			start();
		}

		@Override
		public void auraStart() {
			executeAuraSkill(onStartSkill, skillMetadata);
		}

		@Override
		public void auraTick() {
			if (currentTarget == null) {
				terminate();
				return;
			}

			AbstractLocation currentLocation = entity.get().getLocation();
			// The reach test comes first, then the distance timeout, then the time timeout; only
			// one branch runs per tick. Example: with tolerance 1.5, an entity 1.4 away (1.96 ≤
			// 2.25) advances; with a timeout distance of 20, an entity 25 away (625 > 400) is
			// teleported.
			double distanceSquared = currentLocation.distanceSquared(currentTarget);

			// check if it has reached the current point or if the timeout has been reached
			if (distanceSquared <= toleranceSquared) {
				// If it has, we will update our target to the next point
				if (!next()) {
					return;
				}
			} else if (timeoutDistance > 0 && distanceSquared > timeoutDistance) {
				// If it is too far away, we will teleport it directly to the target
				// and move onward
				entity.get().teleport(currentTarget);
				if (!next()) {
					return;
				}
			} else if (timeoutTime > 0 && System.currentTimeMillis() > timeoutTime) {
				// If the timeout has been reached, we will teleport it directly to the target
				// and move onward
				entity.get().teleport(currentTarget);
				if (!next()) {
					return;
				}
			}

			// After a successful advance, the new target may be null from a targeter point;
			// otherwise the same tick already navigates toward the new point.
			if (currentTarget == null) {
				terminate();
				return;
			}

			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Pathing to {0}", currentTarget.toString());
			// The speed placeholder is re-evaluated on every tick.
			FollowPathMechanic.this.getPlugin().getVolatileCodeHandler().getAIHandler().navigateToLocation(entity.get(), currentTarget,
					speed.get(skillMetadata));

			// Execute the skill
			SkillMetadata meta = skillMetadata.deepClone();
			meta.setOrigin(entity.get().getLocation());
			executeTargetedAuraSkill(FollowPathMechanic.this.onTickSkill, meta, currentTarget);
		}

		/**
		 * Returns true when another point remains. Returns false after the onGoal skill has run
		 * and the tracker has terminated, and callers must then stop the tick.
		 */
		private boolean next() {
			this.currentPointIndex++;
			if (this.currentPointIndex < points.size()) {
				// The new target may be null for a targeter point; the calling tick then
				// terminates without running onGoal.
				this.currentTarget = points.get(this.currentPointIndex).getLocation(skillMetadata, entity.get());
				if (FollowPathMechanic.this.timeoutTime != null) {
					this.timeoutTime = System.currentTimeMillis() + FollowPathMechanic.this.timeoutTime.get(getSkillMetadata());
				}
				return true;
			}

			// Otherwise we are done, so we are going to terminate it
			if (onGoalSkill.isPresent()) {
				executeAuraSkill(onGoalSkill, skillMetadata);
			}

			terminate();
			return false;
		}
	}

	protected interface PathTarget {
		AbstractLocation getLocation(SkillMetadata data, AbstractEntity target);
	}

	@Data
	protected class PathLocation implements PathTarget {

		private final Locus locus;

		public PathLocation(String location) {
			this.locus = Locus.deserialize(location);
		}

		@Override
		public AbstractLocation getLocation(SkillMetadata data, AbstractEntity target) {
			// Only the coordinates come from the locus; the world is always taken from the
			// entity's current location.
			AbstractWorld world = target.getLocation().getWorld();
			double x = this.locus.getX();
			double y = this.locus.getY();
			double z = this.locus.getZ();
			return new AbstractLocation(world, x, y, z);
		}
	}

	@Data
	protected class PathTargeter implements PathTarget {

		private SkillTargeter targeter;

		public PathTargeter(String targeter) {
			this.targeter = FollowPathMechanic.this.getPlugin().getSkillManager().getTargeter(targeter);
		}

		@Override
		public AbstractLocation getLocation(SkillMetadata data, AbstractEntity target) {
			if (this.targeter == null) {
				MythicLogger.errorMechanicConfig(FollowPathMechanic.this, FollowPathMechanic.this.getConfig(), "Invalid targeter supplied");
				return null;
			}
			// The location comes from the targeter's location target for the given metadata.
			return FollowPathMechanic.this.getPlugin().getSkillManager().getLocationTarget(this.targeter, data);
		}
	}

	// Splits on commas only at bracket depth zero, so "(1,2,3),@Target{r=5}" yields "(1,2,3)" and
	// "@Target{r=5}". Each segment is trimmed, and a trailing comma adds no empty segment.
	private List<String> splitPathString(String pathString) {
		List<String> result = new ArrayList<>();
		int parenCount = 0;
		int curlyCount = 0;
		int squareCount = 0;
		StringBuilder segment = new StringBuilder();

		for (char ch : pathString.toCharArray()) {
			switch (ch) {
				case '(':
					parenCount++;
					break;
				case ')':
					parenCount--;
					break;
				case '{':
					curlyCount++;
					break;
				case '}':
					curlyCount--;
					break;
				case '[':
					squareCount++;
					break;
				case ']':
					squareCount--;
					break;
				case ',':
					if (parenCount == 0 && curlyCount == 0 && squareCount == 0) {
						result.add(segment.toString().trim());
						segment = new StringBuilder();
						continue;
					}
					break;
			}
			segment.append(ch);
		}

		// Add the last segment
		if (segment.length() > 0) {
			result.add(segment.toString().trim());
		}

		return result;
	}

}
