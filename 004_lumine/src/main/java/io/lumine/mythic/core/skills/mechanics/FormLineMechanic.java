/*
 * Moves a non-player target entity along a configured chain of waypoints by running an aura that,
 * on each aura tick, sends a navigation order toward the current waypoint. The constructor parses
 * the path string into PathTarget objects: fixed coordinates written in parentheses, or targeters
 * prefixed with @. Each cast creates a Tracker, and every Tracker walks that one shared list by
 * index. When the entity comes within tolerance of a waypoint, the Tracker moves on to the next
 * one. After the last waypoint it runs the on-goal skill, which is resolved in the manager's
 * second pass, and then terminates.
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

@MythicMechanic(
		author = "Ashijin",
		name = "formLine",
		aliases = "lineUp",
		description = "Follow a path to a location, but make a line"
)
public class FormLineMechanic extends Aura implements ITargetedEntitySkill {
	/**
	 * Ordered waypoints shared by every Tracker of this mechanic; filled only in the constructor
	 * and only read afterwards.
	 */
	private List<PathTarget> points = Lists.newArrayList();
	private PlaceholderFloat speed;
	/**
	 * Reach radius in blocks, compared in squared form, so the default 1.5 accepts a squared
	 * distance up to 2.25.
	 */
	private double tolerance;
	
    @MythicField(
            name = "onGoal",
            aliases = {"og", "then"},
            version = "4.14",
            description = "Skill to execute when the destination is reached"
    )
    protected Optional<Skill> onGoalSkill = Optional.empty();
    /**
     * Raw configured name, or null when absent, in which case onGoalSkill stays empty.
     */
    protected String onGoalSkillName;
	
	public FormLineMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Marked sync-only because each tick reads the entity's location and issues navigation
        // orders.
        threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        // Main aura properties
        duration = mlc.getPlaceholderInteger(new String[]{"ticks", "t", "duration", "d", "time", "t"}, 2147483647);
        // The aura name, a single charge and a single stack are fixed here and cannot be
        // configured.
        auraName = Optional.of(PlaceholderString.of("#pathing"));
        charges = PlaceholderInt.of("1");
        maxStacks = PlaceholderInt.of("1");
        this.mergeAll = true;

        String pathString = mlc.getString(new String[] { "path", "p" }, null);
        // On a missing path the constructor returns early, so points stays empty and no second
        // pass is queued; a Tracker then finds no current target and terminates on its first tick.
        if (pathString == null) {
        	MythicLogger.errorMechanicConfig(this, mlc, "Path is required");
        	return;
        }
        
        speed = mlc.getPlaceholderFloat(new String[] { "speed", "s" }, 1.0F);
        tolerance = mlc.getDouble(new String[] { "tolerance" }, 1.5);
        
        onGoalSkillName = mlc.getString(new String[] { "ongoalskill", "ongoal", "og", "then" });
        
        // Splitting happens only at top-level commas, so "(1,64,2),@Self" yields "(1,64,2)" and
        // "@Self" rather than four pieces.
        List<String> pathPoints = splitPathString(pathString);
        
        for (String point : pathPoints) {
        	if (point.startsWith("(")) {
        		// Drops the first and last characters, turning "(1,64,2)" into "1,64,2" for
        		// Locus.deserialize.
        		point = point.substring(1, point.length() - 1);
        		points.add(new PathLocation(point));
        	} else if (point.startsWith("@")) {
        		points.add(new PathTargeter(point));
        	} else {
        		// A bad segment, including an empty one produced by ",,", is logged and skipped
        		// while the rest of the path is still built.
        		MythicLogger.errorMechanicConfig(this, mlc, "Invalid path point format: " + point);
        		continue;
        	}
        }
	    
        // Hook in second pass
        this.getManager().queueSecondPass(() -> {
            if (this.onGoalSkillName != null) {
                this.onGoalSkill = this.getManager().getSkill(file, this, onGoalSkillName);
            }
        });
	}


	@Override
	public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity target) {
		// Only non-player entities are moved, since they are steered through the AI navigation
		// handler.
		if (target.isPlayer()) {
			return SkillResult.INVALID_TARGET;
		}
		// The Tracker starts itself in its constructor; nothing here keeps a reference to it.
		new Tracker(skillMetadata, target);
		return SkillResult.SUCCESS;
	}
	
    /**
     * Per-cast walker holding its position in the shared points list and the resolved location it
     * is heading to.
     */
    private class Tracker extends AuraTracker implements IParentSkill, Runnable {
    	private AbstractLocation currentTarget;
        private int currentPointIndex = 0;
    	
        public Tracker(SkillMetadata data, AbstractEntity entity) {
            super(entity, data);
            if (!points.isEmpty()) {
            	// A waypoint is resolved only when it becomes current, so a targeter waypoint is
            	// not re-evaluated while the entity walks toward it.
            	this.currentTarget = points.get(0).getLocation(data, entity);
            }
            this.start();
        }
        
        @Override
        public void auraStart() {
            executeAuraSkill(onStartSkill, skillMetadata);
        }
        
        @Override
        public void auraTick() {
            // A null target means the path was empty or the first waypoint failed to resolve.
            if (currentTarget == null) {
                this.terminate();
                return;
            }

            // Check if we've reached the current target
            AbstractLocation currentLocation = entity.get().getLocation();
            double distanceSquared = currentLocation.distanceSquared(currentTarget);
            
            // Squared distances avoid a square root; for example, with tolerance 1.5, an entity
            // 1.4 blocks away gives 1.96 <= 2.25 and advances.
            if (distanceSquared <= tolerance * tolerance) {
                // Move to next point in path
                currentPointIndex++;
                // With three waypoints, reaching index 2 raises the index to 3, which equals the
                // size, so the goal is reached.
                if (currentPointIndex >= points.size()) {
                	
                	if (onGoalSkill.isPresent()) {
                		executeAuraSkill(onGoalSkill, skillMetadata);
                	}
                	
                    this.terminate();
                    return;
                }
                // Get next target location
                currentTarget = points.get(currentPointIndex).getLocation(skillMetadata, entity.get());
                // A waypoint that resolves to nothing ends the walk early and skips the on-goal
                // skill.
                if (currentTarget == null) {
                    this.terminate();
                    return;
                }
            }

            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Pathing to {0}", currentTarget.toString());
            
            // Navigation is reissued every tick, and speed is evaluated each time against the cast
            // metadata.
            getPlugin()
                .getVolatileCodeHandler()
                .getAIHandler()
                .navigateToLocation(entity.get(), currentTarget, speed.get(skillMetadata));

            // Works on a deep clone, so moving the origin to the entity's current position does
            // not alter the Tracker's own metadata; the tick skill aims at the current waypoint.
            SkillMetadata meta = skillMetadata.deepClone();
            meta.setOrigin(entity.get().getLocation());
            executeTargetedAuraSkill(onTickSkill, meta, currentTarget);
        }
    }
    
    /**
     * Resolves one waypoint to a location at the moment it is needed; an implementation may return
     * null.
     */
    protected interface PathTarget {
    	AbstractLocation getLocation(SkillMetadata sm, AbstractEntity target);
    }
    
    @Data
    protected class PathLocation implements PathTarget {
    	private final Locus locus;

		public PathLocation(String location) {
			this.locus = Locus.deserialize(location);
		}

        @Override
        public AbstractLocation getLocation(SkillMetadata data, AbstractEntity entity) {
            // Only x, y and z of the locus are used; the world is always taken from the entity's
            // current location.
            AbstractWorld world = entity.getLocation().getWorld();
            double x = locus.getX();
            double y = locus.getY();
            double z = locus.getZ();
            
            return new AbstractLocation(world, x, y, z);
        }
    }
    
    @Data
    protected class PathTargeter implements PathTarget {
    	/**
    	 * Looked up once when the path is parsed; an unknown string leaves this null, and the
    	 * error is reported only when the waypoint is resolved.
    	 */
    	private SkillTargeter targeter;

		public PathTargeter(String targeter) {
			this.targeter = getPlugin().getSkillManager().getTargeter(targeter);
		}

		@Override
		public AbstractLocation getLocation(SkillMetadata sm, AbstractEntity target) {
			if (this.targeter == null) {
				MythicLogger.errorMechanicConfig(FormLineMechanic.this, getConfig(), "Invalid targeter supplied");
				return null;
			}
			return getPlugin().getSkillManager().getLocationTarget(targeter, sm);
		}
    }
    
    /**
     * Splits on commas only while the parenthesis, brace and bracket depth counters are all zero,
     * and trims each segment. A stray closing bracket drives a counter negative and stops all
     * later splitting.
     */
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
                        // Skips the append, so the separating comma belongs to neither segment.
                        continue;
                    }
                    break;
                default:
                    // no-op
                    break;
            }
            segment.append(ch);
        }

        // A trailing comma leaves an empty builder, so it adds no final segment.
        if (segment.length() > 0) {
            result.add(segment.toString().trim());
        }

        return result;
    }

}
