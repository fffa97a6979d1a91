/*
 * Tests how far the target is from a named pin, resolving the pin name from its placeholder at
 * check time and looking it up in the plugin's pin manager. The constructor reads the pin name and
 * a distance range, falling back to the condition's inline value for the range. The check measures
 * from the pin's first stored location to the target and matches the squared distance against that
 * range.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.pins.Pin;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;

/**
 * @MetaSkill distancefrompin conditions;impl
 * @Parameter pin (p) Required pin to check distance from source
 * @Parameter distance (d) Required distance value to match
 */
@MythicCondition(author = "Orvel", name = "distanceFromPin", description = "Tests if the caster is within a certain distance of a pin.")
public class DistanceFromPinCondition extends SkillCondition implements IEntityCondition {
    @MythicField(
            name = "pin",
            aliases = "p",
            description = ""
    )
    private PlaceholderString pin;
    @MythicField(
            name = "distance",
            aliases = "d",
            description = "The distance to match"
    )
    protected RangedDouble distance;

    public DistanceFromPinCondition(String line, MythicLineConfig mlc) {
        super(line);

        // With no pin option the placeholder is built from null.
        pin = mlc.getPlaceholderString(new String[]{"pin", "p"}, null);

        String d = mlc.getString(new String[]{"distance", "d"}, this.conditionVar);
        distance = new RangedDouble(d, true);
    }

    @Override
    public boolean check(AbstractEntity target) {
        // An unknown pin name is logged at skill-check debug level and fails the condition rather
        // than throwing.
        Optional<Pin> maybePin = this.getPlugin().getPinManager().getPin(pin.get());
        if (maybePin.isEmpty()) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "Pin {0} is not defined", pin.get());
            return false;
        }
        // Only the first location of the pin is used, even if the pin holds several.
        AbstractLocation pin = maybePin.get().getLocations().get(0);
        // The value compared is the squared distance, narrowed to float, so a range such as "<25"
        // matches targets within 5 blocks.
        double diffSq = (float) pin.distanceSquared(target.getLocation());
        return distance.equals(diffSq);
    }
}
