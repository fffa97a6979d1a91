/*
 * Pathfinding goal that walks the entity toward a location while every location condition and mob
 * condition holds. The constructor parses the location once when it is fixed text, or keeps the
 * placeholder string and a meta so it can be resolved again on each check. shouldStart and
 * shouldEnd both call refreshDestination first, which updates destination and reports whether it
 * is in the entity's world. They then compare squared distance with minRangeSquared and run
 * evaluateConditions. tick asks for navigation only when the cooldown allows, and end clears the
 * path.
 */
package io.lumine.mythic.core.mobs.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.cooldown.Cooldown;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ai.Pathfinder;
import io.lumine.mythic.core.mobs.ai.PathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@MythicAIGoal(
        name = "goToLocationConditional",
        aliases = {"gotoConditional", "goToLocationCond", "gotoCond"},
        description = "Go to a location while the location and mob match the given conditions"
)
public class GoToLocationConditionalGoal extends Pathfinder implements PathfindingGoal {

    // Shared by all instances, so a bad config line is logged once rather than once per mob;
    // Set.add returns false on repeats, which suppresses the later logs.
    private static final Set<String> REPORTED_LINES = ConcurrentHashMap.newKeySet();

    private final PlaceholderString dynamicLocation;
    private final PlaceholderMeta placeholderMeta;
    private final float speed;
    private final Cooldown cooldown;
    // Squared so the checks can use distanceSquared without a square root; the default minrange of
    // 2 gives 4.0.
    private final double minRangeSquared;
    protected List<SkillCondition> locationConditions = null;
    protected List<SkillCondition> mobConditions = null;

    private AbstractLocation destination;
    // True only when the last parse named a world; when false, the coordinates follow the entity
    // and are rebound to its world whenever it changes world.
    private boolean destinationHasWorld;
    private String resolvedLocation;
    // Separates the first evaluation from a cached null value, so a placeholder that first
    // resolves to null is still parsed once.
    private boolean resolvedLocationInitialized;

    public GoToLocationConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.goalType = GoalType.MOVE_LOOK;

        PlaceholderString configuredLocation = mlc.getPlaceholderString(new String[] { "location", "loc", "l" }, this.dataVar1);
        if (configuredLocation == null) {
            this.dynamicLocation = null;
            this.placeholderMeta = null;
            if (REPORTED_LINES.add(line)) {
                MythicLogger.error("AI goal goToLocationConditional requires a location: {0}", MythicLineConfigImpl.parseBlock(line));
            }
        } else if (configuredLocation.isStatic() || !containsPlaceholder(configuredLocation.serialize())) {
            this.dynamicLocation = null;
            this.placeholderMeta = null;
            this.destination = parseLocation(configuredLocation.get());
            if (this.destination == null && REPORTED_LINES.add(line)) {
                MythicLogger.error("AI goal goToLocationConditional could not resolve location {0}: {1}", configuredLocation.get(), MythicLineConfigImpl.parseBlock(line));
            }
        } else {
            this.dynamicLocation = configuredLocation;
            // Placeholders resolve against the ActiveMob when this entity is one, otherwise
            // against a caster the skill manager provides for the entity.
            this.placeholderMeta = new GenericPlaceholderMeta(this.activeMob != null ? this.activeMob : getPlugin().getSkillManager().getCaster(entity), entity);
        }

        this.speed = mlc.getFloat(new String[] { "speed", "s" }, this.dataVar2 == null ? 1.0F : Float.parseFloat(this.dataVar2));
        this.cooldown = Cooldown.ofTicks(Math.max(0, mlc.getInteger(new String[] { "cooldown", "cd", "interval", "i" }, 5)));
        // Negative values are clamped to 0 before squaring, so -3 cannot become a 9-block range.
        double minRange = Math.max(0.0D, mlc.getDouble(new String[] { "minrange", "minr", "mr" }, 2.0D));
        this.minRangeSquared = minRange * minRange;

        String locationConditionString = mlc.getString(new String[] { "locationconditions", "locconditions", "lconditions", "lcond", "lc" }, "null");
        if (locationConditionString != null)
            this.locationConditions = getPlugin().getSkillManager().getConditions(locationConditionString);

        String mobConditionString = mlc.getString(new String[] { "mobconditions", "mconditions", "mcond", "mc" }, "null");
        if (mobConditionString != null)
            this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
    }

    @Override
    public boolean shouldStart() {
        // refreshDestination must run first because the distance and condition checks read the
        // destination it sets; with minrange 2, an entity 3 blocks away gives 9 > 4 and may start.
        return refreshDestination() && this.entity.getLocation().distanceSquared(this.destination) > this.minRangeSquared && evaluateConditions();
    }

    @Override
    public void start() {

    }

    @Override
    public void tick() {
        // tick runs every tick because requiresUpdateEveryTick is true, but a navigation request
        // is sent only when the cooldown test passes, which is every 5 ticks with the default.
        if (this.cooldown.test()) {
            this.ai().navigateToLocation(this.entity, this.destination, this.speed);
        }
    }

    @Override
    public boolean shouldEnd() {
        // The mirror of shouldStart; the boundary counts as arrived, so exactly 2 blocks with
        // minrange 2 (4 <= 4) ends the goal.
        return !refreshDestination() || this.entity.getLocation().distanceSquared(this.destination) <= this.minRangeSquared || !evaluateConditions();
    }

    @Override
    public void end() {
        this.ai().clearPath(this.entity);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    private boolean refreshDestination() {
        // A destination parsed without a world name is rebuilt at the same coordinates in the
        // entity's current world when the entity has changed world.
        if (this.destination != null && !this.destinationHasWorld && !this.destination.getWorld().getUniqueId().equals(this.entity.getWorld().getUniqueId())) {
            this.destination = new AbstractLocation(this.entity.getWorld(), this.destination.getX(), this.destination.getY(), this.destination.getZ());
        }
        if (this.dynamicLocation != null) {
            String value = this.dynamicLocation.get(PlaceholderContext.builder().meta(this.placeholderMeta).entity(this.entity).build());
            // The text is parsed again only when the resolved string changes, which avoids
            // reparsing on every check.
            if (!this.resolvedLocationInitialized || !Objects.equals(this.resolvedLocation, value)) {
                this.resolvedLocationInitialized = true;
                this.resolvedLocation = value;
                AbstractLocation resolved = parseLocation(value);
                if (!Objects.equals(this.destination, resolved)) {
                    this.destination = resolved;
                }
            }
        }
        // A null destination or one in another world returns false, which blocks the start or
        // forces the end.
        return this.destination != null && this.destination.getWorld().getUniqueId().equals(this.entity.getWorld().getUniqueId());
    }

    // Accepts "x,y,z" in the entity's world or "world,x,y,z"; for example, "10, 64, -5" gives (10,
    // 64, -5) in the entity's world. Any other part count or a non-numeric part yields null.
    // destinationHasWorld is reset first, so a failed parse leaves it false.
    private AbstractLocation parseLocation(String value) {
        AbstractLocation resolved = null;
        this.destinationHasWorld = false;
        if (value != null && !value.isBlank()) {
            String[] parts = value.split(",");
            try {
                if (parts.length == 3) {
                    resolved = new AbstractLocation(this.entity.getWorld(), Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim()));
                } else if (parts.length == 4) {
                    resolved = new AbstractLocation(parts[0].trim(), Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[3].trim()));
                    this.destinationHasWorld = true;
                }
            } catch (NumberFormatException ignored) {
                resolved = null;
            }
        }
        // Drops results with no world, and also non-finite coordinates such as "NaN" or
        // "Infinity", which Double.parseDouble accepts.
        if (resolved != null && (resolved.getWorld() == null || !resolved.isFinite())) {
            resolved = null;
        }
        if (resolved == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.INFO, "AI goal goToLocationConditional could not resolve location {0}", Objects.requireNonNullElse(value, "null"));
        }
        return resolved;
    }

    private static boolean containsPlaceholder(String text) {
        // && binds tighter than ||, so the test is: any %, or a first < followed later by a >. For
        // example, "<caster.l.x>,64,0" gives true and "1,2,3" gives false.
        return text.indexOf('%') >= 0 || text.indexOf('<') >= 0 && text.indexOf('>') > text.indexOf('<');
    }

    // Location conditions are tested against destination before the mob conditions are tested
    // against the entity. The first failure returns false, and a null list passes.
    private boolean evaluateConditions() {

        if (this.locationConditions != null) {
            for (SkillCondition condition : this.locationConditions) {
                if (!condition.evaluateToLocation(this.entity, this.destination)) {
                    return false;
                }
            }
        }

        if (this.mobConditions != null) {
            for (SkillCondition condition : this.mobConditions) {
                if (!condition.evaluateEntity(this.entity)) {
                    return false;
                }
            }
        }

        return true;
    }
}
