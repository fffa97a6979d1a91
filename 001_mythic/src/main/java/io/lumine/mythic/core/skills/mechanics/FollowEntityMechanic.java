/*
 * Moves a non-player entity through a list of waypoints, one at a time, using the platform's AI
 * navigation. The constructor parses the path option into fixed coordinates or targeters and
 * limits the aura to one "#pathing" aura with a single charge and stack. Each cast builds a
 * Tracker, which resolves the first point, squares the tolerance and distance limit, and starts.
 * On every tick the tracker advances when the entity is close enough, or teleports it onto the
 * point when it strays too far or the point's deadline passes. It then navigates toward the
 * current point, and after the last point it fires the goal skill and ends.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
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

@MythicMechanic(
		author = "ExampleDev",
		name = "followPath",
		aliases = "path",
		description = "Follow a path to a location"
)
public class FollowEntityMechanic extends Aura implements ITargetedEntitySkill {

	/**
	 * Waypoints in the order written; the tracker walks them by index.
	 */
	private List<PathTarget> points = Lists.newArrayList();
	private PlaceholderFloat speed;
	private PlaceholderDouble tolerance;
	private PlaceholderDouble timeoutDistance;
	private PlaceholderDuration timeoutTime;
	@MythicField(
			name = "onGoal",
			aliases = { "og", "then" },
			version = "4.14",
			description = "Skill to execute when the destination is reached"
			)
	protected Optional<Skill> onGoalSkill = Optional.empty();
	protected String onGoalSkillName;

	public FollowEntityMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// With no duration option the aura lasts Integer.MAX_VALUE ticks, so in practice it ends
		// when the tracker terminates.
		this.duration = mlc.getPlaceholderDuration(new String[]{"ticks", "t", "duration", "d", "time", "t"}, DurationUnit.TICKS, String.valueOf(Integer.MAX_VALUE));
		this.auraName = Optional.of(PlaceholderString.of("#pathing"));
		this.charges = PlaceholderInt.of("1");
		this.maxStacks = PlaceholderInt.of("1");
		this.mergeAll = true;
		// A missing timeout option stays null, which the tracker turns into -1 to switch that
		// check off.
		this.timeoutDistance = mlc.getPlaceholderDouble(new String[]{"timeoutdistance", "td", "maxdistance", "md"}, (PlaceholderDouble) null);
		this.timeoutTime = mlc.getPlaceholderDuration(new String[]{"timeouttime", "tt"}, DurationUnit.MILLISECONDS, null);
		String pathString = mlc.getString(new String[]{"path", "p"},null);
		// Without a path, the error is logged and construction stops before speed, tolerance and
		// points are set.
		if(pathString == null) {
			MythicLogger.errorMechanicConfig(this, mlc, "Path is required");
			return;
		}

		this.speed = mlc.getPlaceholderFloat(new String[]{"speed", "s"}, 1.0F);
		this.tolerance = mlc.getPlaceholderDouble(new String[]{"tolerance"}, 1.5);
		this.onGoalSkillName = mlc.getString(new String[]{"ongoalskill", "ongoal", "og", "then"});
		List<String> pathPoints = splitPathString(pathString);

		// A point in parentheses loses its first and last characters and is read as a fixed
		// location; a point starting with @ becomes a targeter; anything else is logged and
		// dropped. For example, "(10,64,20)" is passed on as "10,64,20".
		for(String point : pathPoints) {
			if (point.startsWith("(")) {
				point = point.substring(1, point.length() - 1);
				this.points.add(new PathLocation(point));
			}
			else if (point.startsWith("@"))
				this.points.add(new PathTargeter(point));
			else
				MythicLogger.errorMechanicConfig(this, mlc, "Invalid path point format: " + point);
		}
		// The goal skill is looked up later through the manager's second-pass queue; until then,
		// or when no name was given, onGoalSkill stays empty.
		getManager().queueSecondPass(() -> {
			// Dereference trigger skill
			if (this.onGoalSkillName != null) {
				this.onGoalSkill = getManager().getSkill(file, this, this.onGoalSkillName);
			}
		});
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

		// Only non-player entities can be pathed; players are refused.
		if(target.isPlayer())
			return SkillResult.INVALID_TARGET;

		new Tracker(data, target);

		return SkillResult.SUCCESS;
	}

	private class Tracker extends Aura.AuraTracker implements IParentSkill, Runnable {

		private AbstractLocation currentTarget;
		private int currentPointIndex = 0;
		/**
		 * Distances are compared squared so no square root is needed; a tolerance of 1.5 becomes
		 * 2.25.
		 */
		private double toleranceSquared;
		private double timeoutDistance = -1.0;
		/**
		 * Absolute deadline in milliseconds for reaching the current point; -1 switches it off.
		 */
		private long timeoutTime = -1;

		public Tracker(SkillMetadata data, AbstractEntity entity) {
			super(entity, data);
			toleranceSquared = Math.pow(tolerance.get(data), 2);
			if (!points.isEmpty())
				currentTarget = points.get(0).getLocation(data, entity);
			if (FollowEntityMechanic.this.timeoutDistance != null)
				timeoutDistance = Math.pow(FollowEntityMechanic.this.timeoutDistance.get(data), 2);
			if (FollowEntityMechanic.this.timeoutTime != null)
				timeoutTime = System.currentTimeMillis() + FollowEntityMechanic.this.timeoutTime.get(data).getMilliseconds();
			this.start();
		}

		@Override
		public void auraStart() {
			executeAuraSkill(onStartSkill, skillMetadata);
		}

		@Override
		public void auraTick() {
			// There is no current point if the path was empty or the targeter gave no location, so
			// the aura ends.
			if (currentTarget == null) {
				terminate();
				return;
			}

			var currentLocation = entity.get().getLocation();
			var distanceSquared = currentLocation.distanceSquared(currentTarget);
			// Arrival is checked first. A too-distant entity or an expired deadline both teleport
			// it onto the point before advancing. With a max distance of 30 the squared limit is
			// 900, so an entity 31 blocks away (961) is teleported.
			if (distanceSquared <= toleranceSquared) {
				if (!next())
					return;
			} else if (timeoutDistance > 0 && distanceSquared > timeoutDistance) {
				entity.get().teleport(currentTarget);
				if (!next())
					return;
			} else if (timeoutTime > 0 && (System.currentTimeMillis() > timeoutTime)) {
				entity.get().teleport(currentTarget);
				if (!next())
					return;
			}
			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Pathing to {0}", currentTarget.toString());
			// Navigation is issued again every tick, toward whichever point is current after the
			// checks above.
			getPlugin().getVolatileCodeHandler().getAIHandler().navigateToLocation(entity.get(), currentTarget, speed.get(skillMetadata));
			// The tick skill runs on a copy of the metadata, with its origin moved to the entity,
			// so the tracker's own metadata is unchanged.
			var meta = skillMetadata.deepClone();
			meta.setOrigin(entity.get().getLocation());
			executeTargetedAuraSkill(onTickSkill, meta, currentTarget);
		}

		/**
		 * Returns true once the next point is loaded and its deadline restarted. After the last
		 * point it fires the goal skill, terminates the aura and returns false, so auraTick stops.
		 */
		private boolean next() {
			currentPointIndex++;
			if (currentPointIndex < points.size()) {
				currentTarget = points.get(currentPointIndex).getLocation(skillMetadata, entity.get());
				if (FollowEntityMechanic.this.timeoutTime != null)
					timeoutTime = System.currentTimeMillis() + FollowEntityMechanic.this.timeoutTime.get(this.getSkillMetadata()).getMilliseconds();
				return true;
			}
			if (onGoalSkill.isPresent()) executeAuraSkill(onGoalSkill, skillMetadata);
			terminate();
			return false;
		}
	}

	protected interface PathTarget {
		AbstractLocation getLocation(SkillMetadata metadata, AbstractEntity caster);
	}

	@Data
	protected class PathLocation implements PathTarget {
		/**
		 * Only x, y and z are used; the world is taken from the caster's location each time a
		 * location is requested.
		 */
		private final Locus locus;

		public PathLocation(String location) {
			locus = Locus.deserialize(location);
		}

		@Override
		public AbstractLocation getLocation(SkillMetadata metadata, AbstractEntity caster) {
			AbstractWorld world = caster.getLocation().getWorld();
			var x = locus.getX();
			var y = locus.getY();
			var z = locus.getZ();
			return new AbstractLocation(world, x, y, z);
		}

	}

	@Data
	protected class PathTargeter implements PathTarget {
		private SkillTargeter targeter;

		/**
		 * The targeter is resolved once, here; an unknown one stays null and is only reported when
		 * a location is requested.
		 */
		public PathTargeter(String targeter) {
			this.targeter = getPlugin().getSkillManager().getTargeter(targeter);
		}

		@Override
		public AbstractLocation getLocation(SkillMetadata metadata, AbstractEntity caster) {
			if (targeter == null) {
				MythicLogger.errorMechanicConfig(FollowEntityMechanic.this, getConfig(), "Invalid targeter supplied");
				return null;
			}
			return getPlugin().getSkillManager().getLocationTarget(targeter, metadata);
		}
	}

	private List<String> splitPathString(String pathString){
		List<String> result = new ArrayList<>();
		int parenCount = 0; // Track number of open parentheses
		int curlyCount = 0; // Track number of open curly braces
		int squareCount = 0; // Track number of open square brackets
		StringBuilder segment = new StringBuilder();

		for (char ch : pathString.toCharArray()) {
			switch (ch) {
				case ',':
					if (parenCount == 0 && curlyCount == 0 && squareCount == 0) {
						// Only split if we are not inside parentheses, curly braces, or square brackets
						result.add(segment.toString().trim());
						segment = new StringBuilder();
						continue; // Skip appending the comma
					}
					break;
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
			}
			segment.append(ch);
		}

		// Add the last segment if it exists
		if (segment.length() > 0) {
			result.add(segment.toString().trim());
		}

		return result;
	}

}
