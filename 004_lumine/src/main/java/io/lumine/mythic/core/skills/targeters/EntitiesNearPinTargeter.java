/*
 * Targets entities near every location of a named pin, looked up through the plugin's pin manager
 * when the skill is cast. The pin name is a placeholder resolved against the cast's data. Each pin
 * location is searched with the parent's shape and living-only setting.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.pins.Pin;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.Optional;

@MythicTargeter(
	author = "Rowan",
	name = "entitiesNearPin",
	aliases = { "NearPin", "ENP"},
	description = "Targets entities near the origin"
)
public class EntitiesNearPinTargeter extends EntitiesNearbyTargeter {

	protected PlaceholderString key;

	public EntitiesNearPinTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		this.key = mlc.getPlaceholderString(new String[] {
				"name",
				"n",
				"pin",
				"p",
				"key",
				"k"
		}, null);
		// When none of the six keys is given, a config error is logged as the targeter is built.
		if (this.key == null) {
			MythicLogger.errorTargeterConfig(this, mlc, "Pin name must be set.");
		}
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		Optional<Pin> maybePin = this.getPlugin().getPinManager().getPin(this.key.get(data));
		// An unknown pin gives an empty list and only a debug message, not an error.
		if (maybePin.isEmpty()) {
			MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "Pin {0} is not defined", this.key);
			return Lists.newArrayList();
		}
		Pin pin = maybePin.get();
		// This is a list, not a set, so an entity inside the areas of two pin locations is added
		// once for each.
		Collection<AbstractEntity> targets = Lists.newArrayList();
		for (AbstractLocation pinLocation : pin.getLocations()) {
			targets.addAll(getEntitiesNearPoint(data, pinLocation));
		}
		return targets;
	}
}
