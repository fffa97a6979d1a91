/*
 * Moves a non-player entity along a configured sequence of points, each either fixed coordinates
 * or a targeter that resolves to a location. The constructor splits the path string at top-level
 * commas and turns each segment into a PathTarget. The tracker resolves the first point on
 * creation and each later point only when the previous one is finished. On each tick it either
 * advances, or teleports the entity onto the point and advances when an optional distance or time
 * limit is exceeded. It then asks the AI handler to walk toward the current point and runs the
 * tick skill. After the last point the goal skill runs and the aura ends.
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

@MythicMechanic(author = "SampleAuthor", name = "followPath", aliases = {"path"}, description = "Follow a path to a location")
public class FollowEntityMechanic extends Aura implements ITargetedEntitySkill {

	// Path points in the order written; the tracker's index walks this list.
	private List<PathTarget> points = Lists.newArrayList();
	private PlaceholderFloat speed;
	// Squared so it can be compared with squared distances without a square root. The default
	// tolerance of 1.5 gives 2.25.
	private double toleranceSquared;
	// Both limits are null unless configured. Exceeding either makes the tracker teleport the
	// entity onto the current point and move on.
	private PlaceholderDouble timeoutDistance;
	private PlaceholderDuration timeoutTime;

    @MythicField(name="onGoal", aliases={"og", "then"}, version = "4.14", description="Skill to execute when the destination is reached")
    protected Optional<Skill> onGoalSkill = Optional.empty();
	/**
	 * Name of the onGoal skill
	 */
	protected String onGoalSkillName;
	
	
	public FollowEntityMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;		
		// Defaults to Integer.MAX_VALUE ticks, so unless a duration is given the aura is ended by
		// the path logic rather than by time.
		this.duration = mlc.getPlaceholderDuration(new String[] {"ticks", "t", "duration", "d", "time", "t"}, DurationUnit.TICKS, String.valueOf(Integer.MAX_VALUE));
		this.auraName = Optional.of(PlaceholderString.of("#pathing"));
		this.charges = PlaceholderInt.of("1");
		this.maxStacks = PlaceholderInt.of("1");
		this.mergeAll = true;
		
		this.timeoutDistance = mlc.getPlaceholderDouble(new String[]{"timeoutdistance", "td", "maxdistance", "md"}, (PlaceholderDouble) null);
		this.timeoutTime = mlc.getPlaceholderDuration(new String[]{"timeouttime", "tt"}, DurationUnit.MILLISECONDS, null);

		String pathString = mlc.getString(new String[] {"path", "p"}, null);
		// Without a path the constructor stops here, leaving points empty and speed unset. A
		// tracker then has no first target and terminates on its first tick, before speed is read.
		if(pathString == null) {
			MythicLogger.errorMechanicConfig(this, mlc, "Path is required");
			return;
		}
		
		this.speed = mlc.getPlaceholderFloat(new String[] {"speed", "s"}, 1f);
		this.toleranceSquared = Math.pow(mlc.getDouble(new String[] {"tolerance"}, 1.5), 2);

        this.onGoalSkillName = mlc.getString(new String[] {"ongoalskill","ongoal","og","then"});
		
		final List<String> pathPoints = this.splitPathString(pathString);
		for(String point : pathPoints) {
			if(point.startsWith("(")) {
				// Drops the first and last characters, so "(10,64,-5)" becomes "10,64,-5" for
				// Locus.deserialize.
				point = point.substring(1, point.length() - 1);
				points.add(new PathLocation(point));
				continue;
			} 
			
			if(point.startsWith("@")) {
				points.add(new PathTargeter(point));
				continue;
			}
			
			// Segments of any other form, including empty ones from doubled commas, are logged and
			// left out, so the path just has fewer points.
			MythicLogger.errorMechanicConfig(this, mlc, "Invalid path point format: " + point);
		}

        // Resolve the onGoal skill in the second pass
        this.getManager().queueSecondPass(() -> {
            // The goal skill is looked up only when the manager runs its queued second-pass tasks;
            // until then onGoalSkill stays empty.
            if(this.onGoalSkillName != null) {
                this.onGoalSkill = this.getManager().getSkill(file, this, this.onGoalSkillName);
            }
        });
	}
	
	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Players are rejected; only non-player entities are driven through the AI navigation
		// handler.
		if(target.isPlayer()) return SkillResult.INVALID_TARGET;
		new Tracker(data, target);
		return SkillResult.SUCCESS;
	}
	
	private class Tracker extends AuraTracker implements IParentSkill, Runnable {

		private AbstractLocation currentTarget;
		private int currentPointIndex = 0;
		
		/**
		 * -1 marks a limit as off. The checks in auraTick require a value above zero, so a
		 * configured distance of 0 is also treated as off.
		 */
		private double timeoutDistance = -1;
		private long timeoutTime = -1;

		public Tracker(SkillMetadata data, AbstractEntity target) {
			super(target, data);

            if(!FollowEntityMechanic.this.points.isEmpty()) {
				this.currentTarget = FollowEntityMechanic.this.points.get(0).getLocation(data, target);
            }
			
			if(FollowEntityMechanic.this.timeoutDistance != null) {
				// Squared to match distanceSquared, so a limit of 20 blocks is stored as 400.
				this.timeoutDistance = Math.pow(FollowEntityMechanic.this.timeoutDistance.get(data), 2);
			}
			
			if(FollowEntityMechanic.this.timeoutTime != null) {
				// Absolute deadline in epoch milliseconds for the current point; next() renews it
				// for every later point.
				this.timeoutTime = System.currentTimeMillis() + FollowEntityMechanic.this.timeoutTime.get(data).getMilliseconds();
			}

			this.start();
		}

		@Override
		public void auraStart() {
			this.executeAuraSkill(onStartSkill, this.skillMetadata);
		}

		@Override
		public void auraTick() {
			// If we don't have a target, just stop
			if(currentTarget == null) {
				// currentTarget is null when the path is empty or a targeter point resolved to no
				// location.
				this.terminate();
				return;
			}

			// Check current position, if we're close enough, move to next point
			AbstractLocation currentLocation = this.entity.get().getLocation();
			final double distanceSquared = currentLocation.distanceSquared(currentTarget);
			// The branches are checked in priority order. Being within tolerance advances
			// normally. Being beyond the distance limit or past the deadline first teleports the
			// entity onto the point, then advances.
			if(distanceSquared <= FollowEntityMechanic.this.toleranceSquared) {
				// next() returns false once the last point is done and the tracker has terminated,
				// so nothing more runs this tick.
				if(!this.next()) return;
			} else if(this.timeoutDistance > 0 && distanceSquared > this.timeoutDistance) {
				this.entity.get().teleport(currentTarget); // Teleport to the current point
				if(!this.next()) return;
			} else if (this.timeoutTime > 0 && System.currentTimeMillis() > this.timeoutTime) {
				this.entity.get().teleport(currentTarget); // Teleport to the current point
				if(!this.next()) return;
			}
			
			// Set target location, wait a tick
			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Pathing to {0}", currentTarget.toString());
			// Navigation toward the current point is issued again on every tick the aura runs, at
			// the configured speed.
			FollowEntityMechanic.this.getPlugin().getVolatileCodeHandler().getAIHandler().navigateToLocation(this.entity.get(), currentTarget, FollowEntityMechanic.this.speed.get(skillMetadata));
			
			// On Tick effects
			final SkillMetadata meta = skillMetadata.deepClone();
			meta.setOrigin(this.entity.get().getLocation());
			this.executeTargetedAuraSkill(FollowEntityMechanic.this.onTickSkill, meta, currentTarget);
		}
		
		private boolean next() {
			currentPointIndex++;
			if(currentPointIndex < FollowEntityMechanic.this.points.size()) {
				// Targeter points are resolved only here, so they use the situation at the moment
				// the previous point is finished.
				currentTarget = FollowEntityMechanic.this.points.get(currentPointIndex).getLocation(this.skillMetadata, this.entity.get());
				if(FollowEntityMechanic.this.timeoutTime != null) {
					this.timeoutTime = System.currentTimeMillis() + FollowEntityMechanic.this.timeoutTime.get(getSkillMetadata()).getMilliseconds();
				}
				return true;
			} else {
				// Reached after the last point. With three points, for example, the index goes to
				// 1, then 2, then 3, which equals the size, so the goal skill runs and the tracker
				// ends.
				if(FollowEntityMechanic.this.onGoalSkill.isPresent()) {
					this.executeAuraSkill(FollowEntityMechanic.this.onGoalSkill, this.skillMetadata);
				}
				this.terminate();
			}

			return false;
		}
	}
	
	protected interface PathTarget {
		public AbstractLocation getLocation(SkillMetadata metadata, AbstractEntity entity);		
	}

	@Data
	protected class PathLocation implements PathTarget {
		
		private final Locus locus;
		
		public PathLocation(String location) {
			this.locus = Locus.deserialize(location);
		}
		
		@Override
		public AbstractLocation getLocation(SkillMetadata metadata, AbstractEntity entity) {
			// Only the Locus coordinates are used; the location is placed in whichever world the
			// entity currently occupies.
			final AbstractWorld world = entity.getLocation().getWorld();
			final double x = this.locus.getX();
			final double y = this.locus.getY();
			final double z = this.locus.getZ();
			return new AbstractLocation(world, x, y, z);
		}
	}

	@Data
	protected class PathTargeter implements PathTarget {
		
		private SkillTargeter targeter;
		
		public PathTargeter(String targeter) {
			// Resolved once when the config is loaded; a name the skill manager does not know
			// leaves targeter null.
			this.targeter = FollowEntityMechanic.this.getPlugin().getSkillManager().getTargeter(targeter);
		}
		
		@Override
		public AbstractLocation getLocation(SkillMetadata metadata, AbstractEntity entity) {
			// A null targeter logs an error on every call and yields a null location. On its next
			// tick, auraTick treats that as having no target and terminates.
			if(this.targeter == null) {
				MythicLogger.errorMechanicConfig(FollowEntityMechanic.this, FollowEntityMechanic.this.getConfig(), "Invalid targeter supplied");
				return null;
			}
			
			return FollowEntityMechanic.this.getPlugin().getSkillManager().getLocationTarget(this.targeter, metadata);
		}		
	}
	
	/**
	 * Splits the path string on commas that are not nested inside parentheses, brackets or curly braces
	 */
	private List<String> splitPathString(String pathString) {
		final List<String> result = new ArrayList<>();
		int parenCount = 0;
		int curlyCount = 0;
		int squareCount = 0;
		StringBuilder segment = new StringBuilder();
		// Example: "(1,2,3),@T{a=1,b=2},(4,5,6)" splits into "(1,2,3)", "@T{a=1,b=2}" and
		// "(4,5,6)", because commas inside brackets do not split.
		for (char ch : pathString.toCharArray()) {
			switch (ch) {
				case ',':
					if (parenCount == 0 && curlyCount == 0 && squareCount == 0) {
						result.add(segment.toString().trim());
						segment = new StringBuilder();
						// The separating comma itself is not kept, since continue skips the append
						// below.
						continue;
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
		// Adds the final segment only if it is non-empty. A trailing comma therefore adds nothing,
		// and an empty path string yields an empty list.
		if(segment.length() > 0)
			result.add(segment.toString().trim());
		
		return result;
	}	
}
