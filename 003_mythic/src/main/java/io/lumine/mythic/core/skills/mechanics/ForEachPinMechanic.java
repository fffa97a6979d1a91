/*
 * Runs the configured metaskill once for each location stored in a named pin, which is looked up
 * through the plugin's pin manager at cast time. Each run gets a target-free copy of the skill
 * data whose only location target is that pin location, which is also exposed as the pin variable.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IMetaSkill;
import io.lumine.mythic.api.skills.SkillHolder;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.pins.Pin;
import io.lumine.mythic.core.skills.variables.IterationVariableRegistry;
import io.lumine.mythic.core.skills.variables.types.LocationVariable;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(
        author = "DevAlpha",
        name = "forEachPin",
        version = "5.10",
        description = "Runs a given metaskill for each pin in a multi-pin")
public class ForEachPinMechanic extends MetaSkillMechanic implements IMetaSkill, SkillHolder
{
    final PlaceholderString key;

    public ForEachPinMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc)
    {
        super(manager, file, skill, mlc);

        // The pin name has no default; if none is given, an error is logged against this
        // mechanic's config line.
        this.key = mlc.getPlaceholderString(new String[] { "name", "n", "pin", "p", "key", "k" }, null);
        if (this.key == null) {
            MythicLogger.errorMechanicConfig(this, mlc, "Pin name must be set.");
            return;
        }
    }

    @Override
    public SkillResult cast(SkillMetadata data)
    {
        if (this.metaskill.isEmpty())
            return SkillResult.INVALID_CONFIG;

        Optional<Pin> maybePin = getPlugin().getPinManager().getPin(key.get(data));
        // A name that matches no pin, such as a placeholder that resolves to an unknown name, is
        // reported as a config error and nothing is run.
        if (maybePin.isEmpty()) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "Pin {0} is not defined", key);
            return SkillResult.INVALID_CONFIG;
        }
        Pin pin = maybePin.get();

        // Unlike forEach, no index is provided; the result of each run is ignored, so the cast
        // reports success once every location has been visited.
        for(AbstractLocation pinLocation : pin.getLocations()){
            SkillMetadata newData = data.deepCloneNoTargets();
            newData.setLocationTarget(pinLocation);
            newData.setVariables(
                    IterationVariableRegistry.of(newData.getVariables(), "pin", new LocationVariable(pinLocation)));
            super.cast(newData);
        }
        return SkillResult.SUCCESS;
    }

}
