/*
 * Resolves a named pin from the plugin's pin manager and turns its stored locations into skill
 * targets, passing each one through mutate. The pin name is a placeholder resolved on each skill
 * run. With random set on a multi-location pin, one shuffled location is chosen; otherwise all of
 * the pin's locations are returned in order.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.pins.MultiPin;
import io.lumine.mythic.core.skills.pins.Pin;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

@MythicTargeter(
        author = "ExampleAuthor",
        name = "pin",
        aliases = {},
        description = "Targets the location of a saved pin"
)
public class PinTargeter extends ILocationSelector {
    protected PlaceholderString key;
    protected boolean random;

    public PinTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);

        // The name may come from any of six keys. If none is set, an error is logged and the
        // constructor stops before reading random, which leaves random false.
        this.key = mlc.getPlaceholderString(new String[]{"name", "n", "pin", "p", "key", "k"}, null);
        if (this.key == null) {
            MythicLogger.errorTargeterConfig(this, mlc, "Pin name must be set.");
            return;
        }

        this.random = mlc.getBoolean(new String[]{"random", "r"}, false);
    }

    @Override
    public Collection<AbstractLocation> getLocations(SkillMetadata data) {
        ArrayList targets = Lists.newArrayList();

        Optional<Pin> maybePin = this.getPlugin().getPinManager().getPin(this.key.get(data));
        if (maybePin.isEmpty()) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "Pin {0} is not defined", this.key);
            return targets;
        }

        Pin pin = maybePin.get();
        // random matters only for a MultiPin. Shuffling a copy and taking index 0 picks one
        // location uniformly, so each of three locations has an equal chance, and an empty pin
        // yields no targets.
        if (random && pin instanceof MultiPin) {
            ArrayList locations = Lists.newArrayList(pin.getLocations());
            if (locations.size() == 0) {
                return targets;
            }

            Collections.shuffle(locations);
            targets.add(mutate(data, (AbstractLocation) locations.get(0)));
        } else {
            for (AbstractLocation pinLocation : pin.getLocations()) {
                targets.add(mutate(data, pinLocation));
            }
        }

        return targets;
    }

}
