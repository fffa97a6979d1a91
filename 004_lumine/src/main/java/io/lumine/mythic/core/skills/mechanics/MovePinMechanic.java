/*
 * Moves a named pin to the location the skill targets. The pin name is resolved on every cast and
 * looked up in the plugin's pin manager. Only a SinglePin can be moved, through the manager's
 * movePin. A missing pin or any other pin type is logged at debug level and the cast returns
 * INVALID_CONFIG.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.pins.SinglePin;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
		author = "ExampleAuthor",
		name = "movePin",
		description = "Moves the given pin to the target location")
public class MovePinMechanic extends SkillMechanic implements ITargetedLocationSkill {

	private PlaceholderString pinName;
	
	public MovePinMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		
		// Read from "pin" or "p" with a null default, and resolved into the actual name only when
		// the mechanic is cast.
		this.pinName = mlc.getPlaceholderString(new String[] {"pin", "p"}, null);
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		var pinName = this.pinName.get(data);
		var maybePin = getPlugin().getPinManager().getPin(pinName);
		
		// A name with no matching pin is logged at MECHANIC debug level and reported as a config
		// problem rather than an error.
		if(maybePin.isEmpty()) {
			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Pin {0} not found.", pinName);
			return SkillResult.INVALID_CONFIG;
		}
		
		var pin = maybePin.get();
		
		// The move goes through the pin manager rather than the pin itself. Pins of any other type
		// are logged and refused with INVALID_CONFIG.
		if(pin instanceof SinglePin singlePin) {
			getPlugin().getPinManager().movePin(singlePin, target);
			return SkillResult.SUCCESS;
		} else {
			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "MultiPin does not support moving.");
			return SkillResult.INVALID_CONFIG;
		}
	}
}
