/*
 * Moves a non-player entity along a path of points, with one aura tracker per cast. The
 * constructor splits the path option on top-level commas. Each point is either a literal
 * coordinate in parentheses or a targeter starting with "@". The tracker resolves one point at a
 * time. On each tick it checks whether the entity is within tolerance of the current point, or
 * past the distance or time limits, which teleport it there. It then advances and asks the AI
 * handler to navigate. After the last point it runs the onGoal skill and terminates.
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

@MythicMechanic(author = "ExampleAuthor", name = "followPath", aliases = {"path"}, description = "Follow a path to a location")
public class FollowEntityMechanic extends Aura implements ITargetedEntitySkill {

    // Points are held in config order and resolved lazily, one at a time, by each tracker.
    private List<PathTarget> points = Lists.newArrayList();
    private PlaceholderFloat speed;
    // Kept squared so it can be compared with distanceSquared without taking a square root.
    private double toleranceSquared;

    // Both limits stay null when not configured; the tracker then uses -1 to mean off.
    private PlaceholderDouble timeoutDistance;
    private PlaceholderInt timeoutTime;

    @MythicField(
            name = "onGoal",
            aliases = {"og", "then"},
            version = "4.14",
            description = "Skill to execute when the destination is reached"
    )
    protected Optional<Skill> onGoalSkill = Optional.empty();
    protected String onGoalSkillName;

    public FollowEntityMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        // Without a duration option the aura runs for Integer.MAX_VALUE ticks, so it normally ends
        // through the path logic instead.
        this.duration = mlc.getPlaceholderInteger(new String[]{"ticks", "t", "duration", "d", "time", "t"}, Integer.MAX_VALUE);
        // These aura settings are fixed in code rather than read from the config line.
        this.auraName = Optional.of(PlaceholderString.of("#pathing"));
        this.charges = PlaceholderInt.of("1");
        this.maxStacks = PlaceholderInt.of("1");
        this.mergeAll = true;

        this.timeoutDistance = mlc.getPlaceholderDouble(new String[]{"timeoutdistance", "td", "maxdistance", "md"}, (PlaceholderDouble) null);
        this.timeoutTime = mlc.getPlaceholderInteger(new String[]{"timeouttime", "tt"}, (PlaceholderInt) null);

        String pathString = mlc.getString(new String[]{"path", "p"}, null);
        // Returning here leaves points empty and speed null; a tracker built from it has no
        // current target and terminates on its first tick.
        if (pathString == null) {
            MythicLogger.errorMechanicConfig(this, mlc, "Path is required");
            return;
        }
        this.speed = mlc.getPlaceholderFloat(new String[]{"speed", "s"}, 1.0F);
        // The default tolerance of 1.5 blocks becomes 2.25 squared blocks.
        this.toleranceSquared = Math.pow(mlc.getDouble(new String[]{"tolerance"}, 1.5), 2);

        this.onGoalSkillName = mlc.getString(new String[]{"ongoalskill", "ongoal", "og", "then"});

        // Split path string into individual points based on commas, but respect brackets
        List<String> pathPoints = splitPathString(pathString);

        // Add points to the list
        for (String point : pathPoints) {
            // The surrounding parentheses are removed, so "(1,2,3)" is parsed by Locus as "1,2,3".
            if (point.startsWith("(")) {
                point = point.substring(1, point.length() - 1);
                this.points.add(new PathLocation(point));
            } else if (point.startsWith("@")) {
                this.points.add(new PathTargeter(point));
            } else MythicLogger.errorMechanicConfig(this, mlc, "Invalid path point format: " + point);
        }

        this.getManager().queueSecondPass(() ->
        {
            // The goal skill is looked up in the second pass, after skills have been loaded.
            if (this.onGoalSkillName != null) onGoalSkill = this.getManager().getSkill(file, this, this.onGoalSkillName);
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Players are rejected; only other entities are pathed.
        if (target.isPlayer()) return SkillResult.INVALID_TARGET;
        new Tracker(data, target);
        return SkillResult.SUCCESS;
    }

    private class Tracker extends AuraTracker implements IParentSkill, Runnable {

        /**
         * currentTarget is the resolved location of the point at currentPointIndex, or null when
         * none could be resolved.
         */
        private AbstractLocation currentTarget;
        private int currentPointIndex = 0;

        /**
         * -1 disables each check. When set, the distance is squared and the time is an absolute
         * deadline in milliseconds.
         */
        private double timeoutDistance = -1;
        private long timeoutTime = -1;

        public Tracker(SkillMetadata data, AbstractEntity entity) {
            super(entity, data);

            if (!points.isEmpty()) this.currentTarget = points.get(0).getLocation(data, entity);
            if (FollowEntityMechanic.this.timeoutDistance != null)
                this.timeoutDistance = Math.pow(FollowEntityMechanic.this.timeoutDistance.get(data), 2);
            if (FollowEntityMechanic.this.timeoutTime != null)
                this.timeoutTime = System.currentTimeMillis() + FollowEntityMechanic.this.timeoutTime.get(data);

            this.start();
        }

        @Override
        public void auraStart() {
            executeAuraSkill(onStartSkill, skillMetadata);
        }

        @Override
        public void auraTick() {
            // A path point that could not be resolved ends the aura here.
            if (currentTarget == null) {
                this.terminate();
                return;
            }

            final AbstractLocation currentLocation = entity.get().getLocation();
            double distanceSquared = currentLocation.distanceSquared(currentTarget);
            // The checks are tried in order: reached, then too far, then out of time. The last two
            // teleport the entity to the point before advancing.
            if (distanceSquared <= toleranceSquared) {
                // Move to next point
                boolean hasPoint = next();
                // next() returns false both after terminating and when the new point resolved to
                // null; the null case ends on the next tick.
                if (!hasPoint) return;
            } else if (timeoutDistance > 0 && distanceSquared > timeoutDistance) {
                entity.get().teleport(currentTarget);
                boolean hasPoint = next();
                if (!hasPoint) return;
            } else if (timeoutTime > 0 && System.currentTimeMillis() > timeoutTime) {
                entity.get().teleport(currentTarget);
                boolean hasPoint = next();
                if (!hasPoint) return;
            }

            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Pathing to {0}", currentTarget.toString());
            // Navigation is requested again each tick, with speed evaluated against the current
            // metadata.
            getPlugin().getVolatileCodeHandler().getAIHandler().navigateToLocation(entity.get(), currentTarget, speed.get(skillMetadata));

            // A deep clone is used so that setting the origin to the entity's position does not
            // change the tracker's shared metadata.
            SkillMetadata meta = skillMetadata.deepClone();
            meta.setOrigin(entity.get().getLocation());
            executeTargetedAuraSkill(onTickSkill, meta, currentTarget);
        }

        /**
         * Advances to the next point and resolves it. Once past the last point, it runs the goal
         * skill and terminates.
         */
        private boolean next() {
            currentPointIndex++;

            if (currentPointIndex < points.size()) {
                currentTarget = points.get(currentPointIndex).getLocation(skillMetadata, entity.get());
                // Each new point gets a fresh time budget, measured from the moment the point is
                // reached.
                if (FollowEntityMechanic.this.timeoutTime != null) timeoutTime = System.currentTimeMillis() + FollowEntityMechanic.this.timeoutTime.get(getSkillMetadata());
                return currentTarget != null;
            }

            if (onGoalSkill.isPresent()) executeAuraSkill(onGoalSkill, skillMetadata);

            this.terminate();
            return false;
        }
    }

    protected interface PathTarget {
        AbstractLocation getLocation(SkillMetadata data, AbstractEntity caster);
    }

    @Data
    protected class PathLocation implements PathTarget {

        private final Locus locus;

        public PathLocation(String location) {
            this.locus = Locus.deserialize(location);
        }

        @Override
        public AbstractLocation getLocation(SkillMetadata data, AbstractEntity caster) {
            // Only x, y and z come from the locus; the world is taken from the entity's current
            // location.
            final AbstractWorld world = caster.getLocation().getWorld();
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
            this.targeter = getPlugin().getSkillManager().getTargeter(targeter);
        }

        @Override
        public AbstractLocation getLocation(SkillMetadata data, AbstractEntity caster) {
            // An unknown targeter is reported when the point is reached, and it makes the path
            // end.
            if (targeter == null) {
                MythicLogger.errorMechanicConfig(FollowEntityMechanic.this, getConfig(), "Invalid targeter supplied");
                return null;
            }

            return getPlugin().getSkillManager().getLocationTarget(targeter, data);
        }
    }

    // Splits only on commas outside (), [] and {}, keeping the brackets themselves. "(1,2,3),
    // @Target{r=5,a=1}" gives "(1,2,3)" and "@Target{r=5,a=1}".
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
                case '[':
                    squareCount++;
                    break;
                case ']':
                    squareCount--;
                    break;
                case '{':
                    curlyCount++;
                    break;
                case '}':
                    curlyCount--;
                    break;
                case ',':
                    // A comma inside any bracket is kept as part of the segment; for example, the
                    // commas in "{r=5,a=1}" do not split it.
                    if (parenCount == 0 && curlyCount == 0 && squareCount == 0) {
                        result.add(segment.toString().trim()); // Add segment to result
                        segment = new StringBuilder(); // Reset segment builder
                        continue; // Skip adding comma to segment
                    }
                    break;
            }
            segment.append(ch);
        }

        // Add the last segment if any
        if (segment.length() > 0) result.add(segment.toString().trim());

        return result;
    }

}
