/*
 * Measures how far the skill's origin lies from a named pin's first location and tests that
 * against a configured range. The pin name is resolved on each check, and an undefined pin makes
 * the condition fail.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.pins.Pin;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;

@MythicCondition(author = "ExampleAuthor", name = "originDistanceFromPin", description = "Tests if the origin is within a certain distance of a pin.")
public class OriginDistanceFromPinCondition extends SkillCondition implements ISkillMetaCondition {

	/**
	 * Pin name, resolved without skill context on each check.
	 */
	@MythicField(
			name = "pin",
			aliases = "p",
    		description = ""
    		)
	private PlaceholderString pin;

	/**
	 * Range matched against the squared distance, not the distance itself.
	 */
	@MythicField(
			name = "distance",
			aliases = "d",
    		description = "The distance to match"
    		)
    protected RangedDouble distance;
	
	public OriginDistanceFromPinCondition(String line, MythicLineConfig mlc) {
		super(line);

		this.pin = mlc.getPlaceholderString(new String[] {"pin", "p"}, null);
		
        String distanceText = mlc.getString(new String[]{"distance", "d"}, conditionVar);
        this.distance = new RangedDouble(distanceText, true);
	}
	
	@Override
	public boolean check(SkillMetadata data) {
		// An unknown pin name fails the condition after a debug message.
		Optional<Pin> maybePin = getPlugin().getPinManager().getPin(this.pin.get());
		
		if (maybePin.isEmpty()) {
			MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "Pin {0} is not defined", this.pin.get());
			return false;
		}
		
		// Only the pin's first location is used, so the pin must hold at least one.
		AbstractLocation pin = maybePin.get().getLocations().get(0);
		// The squared distance is narrowed to float before comparison; an origin 3 blocks away
		// gives 9, so the range must be given in squared units.
		double diffSq = (float) pin.distanceSquared(data.getOrigin());
		
		return distance.equals(diffSq);
	}

}
