/*
 * Moves a non-player entity along an ordered list of waypoints by issuing AI navigation orders,
 * running as a single-stack aura on that entity. The path option is split on top-level commas into
 * parenthesised coordinates or @targeters. Each of these becomes a PathTarget that resolves to a
 * location only when it becomes the current goal. Each cast builds a Tracker whose tick checks
 * arrival within tolerance, advances the waypoint index and renews the navigation order toward the
 * current point. When the last point is reached, the onGoal skill (resolved in the second config
 * pass) runs and the tracker terminates.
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
        author = "Lorvane",
        name = "formLine",
        aliases = {"lineUp"},
        description = "Follow a path to a location, but make a line"
)
public class FormLineMechanic extends Aura implements ITargetedEntitySkill {



    // Waypoints in config order, shared by every Tracker of this mechanic; trackers only read it,
    // so each cast walks the same sequence.
    private List<PathTarget> points = Lists.newArrayList();

    private PlaceholderFloat speed;
    // Arrival radius, default 1.5, compared in squared form in auraTick.
    private PlaceholderDouble tolerance;

    @MythicField(
            name = "onGoal",
            aliases = {"og", "then"},
            version = "4.14",
            description = "Skill to execute when the destination is reached"
    )
    protected Optional<Skill> onGoalSkill = Optional.empty();

    // Raw onGoal name, kept until the second pass turns it into onGoalSkill.
    protected String onGoalSkillName;



    public FormLineMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc){
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        // The default duration is Integer.MAX_VALUE ticks, so the aura normally ends through
        // terminate when the path finishes or a point fails to resolve, not by timing out.
        this.duration = mlc.getPlaceholderDuration(
                new String[]{"ticks", "t", "duration", "d", "time", "t"},
                DurationUnit.TICKS,
                String.valueOf(Integer.MAX_VALUE)
                );

        // Aura identity and limits are fixed rather than read from the line: every cast shares the
        // #pathing name with one charge, one max stack and mergeAll set.
        this.auraName = Optional.of(PlaceholderString.of("#pathing"));
        this.charges = PlaceholderInt.of("1");
        this.maxStacks = PlaceholderInt.of("1");
        this.mergeAll = true;

        String pathString = mlc.getString(new String[]{"path", "p"}, null);

        // Without a path nothing else is parsed and points stays empty, so a Tracker started from
        // this mechanic finds a null goal and terminates on its first tick.
        if(pathString == null){
            MythicLogger.errorMechanicConfig(this, mlc, "Path is required");
            return;
        }

        this.speed = mlc.getPlaceholderFloat(new String[]{"speed", "s"}, 1.0f);
        this.tolerance = mlc.getPlaceholderDouble(new String[]{"tolerance"}, 1.5d);
        this.onGoalSkillName = mlc.getString(new String[]{"ongoalskill", "ongoal", "og", "then"});

        // Commas inside (), [] or {} stay within one point, e.g. "(1,64,2),@Target" yields
        // "(1,64,2)" and "@Target".
        List<String> pathPoints = splitPathString(pathString);

        for(String point: pathPoints){
            // Drops the first and last characters, so "(1,64,2)" reaches Locus.deserialize as
            // "1,64,2".
            if(point.startsWith("(")){
                // castLoc format
                point = point.substring(1, point.length() - 1);
                points.add(new PathLocation(point));
            } else if(point.startsWith("@")){
                // Targeter format
                points.add(new PathTargeter(point));
            } else {
                // A bad point is logged and skipped; the remaining points keep their relative
                // order.
                MythicLogger.errorMechanicConfig(this, mlc, "Invalid path point format: " + point);
            }
        }

        // The onGoal lookup is deferred to the manager's second pass; until that runs onGoalSkill
        // stays empty, and with no name configured it stays empty for good.
        this.getManager().queueSecondPass(() -> {
            if (this.onGoalSkillName != null) {
                this.onGoalSkill = getManager().getSkill(file, this, this.onGoalSkillName);
            }
        });
    }


    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // A player target returns INVALID_TARGET without starting a tracker.
        if(target.isPlayer())
            return SkillResult.INVALID_TARGET;


        // The Tracker starts itself in its constructor, so the reference is not kept here.
        new Tracker(data, target);
        return SkillResult.SUCCESS;
    }



    // Per-cast aura state: the current goal location and the index in points it came from.
    private class Tracker extends AuraTracker implements IParentSkill, Runnable{

        private AbstractLocation currentTarget;
        private int currentPointIndex = 0;


        public Tracker(SkillMetadata data, AbstractEntity entity) {
            super(entity, data);

            // Only the first point is resolved up front; later ones are resolved on arrival, so a
            // targeter point uses the skill state at that moment. With no points, currentTarget
            // stays null.
            if (!points.isEmpty()) {
                this.currentTarget = points.get(0).getLocation(data, entity);
            }


            this.start();
        }

        @Override
        public void auraStart() {
            executeAuraSkill(onStartSkill, skillMetadata);
        }

        @Override
        public void auraTick(){
            // A null goal, from an empty path or a point that failed to resolve, ends the aura
            // instead of navigating.
            if(this.currentTarget == null) {
                this.terminate();
                return;
            }

            AbstractLocation currentLocation = entity.get().getLocation();
            double distanceSquared = currentLocation.distanceSquared(currentTarget);

            double toleranceValue = tolerance.get(skillMetadata);
            // The squared comparison avoids a square root: with tolerance 1.5 the limit is 2.25,
            // so an entity 1.4 away (1.96) has reached the point.
            if (distanceSquared <= (toleranceValue * toleranceValue)) {
                // Reached point
                currentPointIndex++;
                // Past the last index: fire onGoal if it was resolved, then stop.
                if (currentPointIndex >= points.size()) {

                    if(onGoalSkill.isPresent()){
                        executeAuraSkill(onGoalSkill, skillMetadata);
                    }
                    // we are done
                    this.terminate();
                    return;
                } else {
                    // The next goal is resolved here and navigated to in this same tick; arrival
                    // at it is not tested until the next tick.
                    currentTarget = points.get(currentPointIndex).getLocation(skillMetadata, entity.get());
                    if (currentTarget == null) {
                        this.terminate();
                        return;
                    }
                }
            }


            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Pathing to {0}", currentTarget.toString());
            // The navigation order is reissued on every tick, and the speed placeholder is
            // re-evaluated each time.
            getPlugin().getVolatileCodeHandler().getAIHandler().navigateToLocation(entity.get(), currentTarget, speed.get(skillMetadata));

            // The onTick skill gets a cloned metadata whose origin is the entity's current
            // position, leaving the shared skillMetadata unchanged, and targets the current goal.
            SkillMetadata meta = skillMetadata.deepClone();
            meta.setOrigin(entity.get().getLocation());
            executeTargetedAuraSkill(onTickSkill, meta, currentTarget);
        }

    }


    // Resolves one waypoint for the given metadata and moving entity; a null result ends the path.
    protected interface PathTarget {
        AbstractLocation getLocation(SkillMetadata skillMetadata, AbstractEntity entity);
    }


    @Data
    protected class PathLocation implements PathTarget {
        private final Locus locus;


        /**
         * Coordinates are parsed once, when the config is loaded.
         */
        public PathLocation(String location){
            this.locus = Locus.deserialize(location);


        }


        /**
         * Only x, y and z of the Locus are used. They are placed in whatever world the entity is
         * in when this point becomes current.
         */
        @Override
        public AbstractLocation getLocation(SkillMetadata skillMetadata, AbstractEntity entity) {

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
         * Looked up once at load; an unknown targeter leaves this null, which is reported only
         * when the point is resolved.
         */
        private SkillTargeter targeter;

        public PathTargeter(String targeter){
            this.targeter = FormLineMechanic.this.getPlugin().getSkillManager().getTargeter(targeter);

        }


        @Override
        public AbstractLocation getLocation(SkillMetadata skillMetadata, AbstractEntity entity) {

            // Returning null makes the Tracker terminate at this point.
            if(this.targeter == null){
                MythicLogger.errorMechanicConfig(FormLineMechanic.this, FormLineMechanic.this.getConfig(), "Invalid targeter supplied");
                return null;
            }

            // Evaluated against the aura's skill metadata, not the moving entity.
            return getPlugin().getSkillManager().getLocationTarget(this.targeter, skillMetadata);
        }
    }




    // Counts each bracket kind separately and splits only when all three counts are exactly zero.
    // Brackets stay inside the trimmed segment. A trailing empty segment is dropped, but empty
    // segments between or before commas are kept and later rejected as invalid points.
    private List<String> splitPathString(String pathString){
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
                    // An unmatched closing bracket drives its count negative, after which no later
                    // comma splits.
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
                    if (parenCount == 0 && curlyCount == 0 && squareCount == 0) {
                        result.add(segment.toString().trim());
                        segment = new StringBuilder();
                        // The separating comma itself is copied into neither segment.
                        continue; // Skip the segment append
                    }
                    break;
            }
            segment.append(ch);
        }

        if (segment.length() > 0) {
            result.add(segment.toString().trim());
        }

        return result;
    }
}
