/*
 * Stores a location in a skill variable. The constructor turns the configured value into a
 * targeter once, and each cast resolves that targeter against the skill metadata and saves the
 * result as a LocationVariable under the mechanic's key. An entity cast uses the target entity to
 * pick the variable registry, while a location cast uses only the metadata. In both cases the
 * stored location comes from the targeter, not from the cast target.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableMechanic;
import io.lumine.mythic.core.skills.variables.types.LocationVariable;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(author = "ExampleAuthor", name="variableSetLocation", aliases= {"setVariableLocation", "setVarLoc"}, description="Sets a variable to the given location")
public class VariableSetLocationMechanic extends VariableMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

    // Targeter for the location to store. It is empty when the configured text could not be
    // parsed, and then every cast that reaches the targeter check returns ERROR.
    protected Optional<SkillTargeter> value;

    public VariableSetLocationMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // With no value option the targeter string is @self, so the caster's own location is
        // stored.
        var strValue = mlc.getString(new String[] {
                "value", "val", "v", "amount", "a"
        }, "@self");

        this.value = Optional.ofNullable(parseSkillTargeter(strValue));
        // A bad targeter is only logged here, so the mechanic is still built and the failure is
        // reported again on each cast.
        if (value.isEmpty()) {
            MythicLogger.errorMechanicConfig(this, this.config, "Invalid targeter");
        }
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The registry is checked before the targeter, so a missing registry gives INVALID_CONFIG
        // even when the targeter is also empty.
        var variables = getVariableManager().getRegistry(scope, data, target);
        if (variables == null) {
            MythicLogger.errorMechanicConfig(this, this.config, "Failed to get variable registry");
            return SkillResult.INVALID_CONFIG;
        }
        if (value.isEmpty()) {
            MythicLogger.errorMechanicConfig(this, this.config, "Invalid targeter");
            return SkillResult.ERROR;
        }
        var location = this.getPlugin().getSkillManager().getLocationTarget(value.get(), data);
        // The duration is inherited from VariableMechanic and handed to the new variable, which is
        // stored under the key resolved for this data and target.
        Variable var = new LocationVariable(location, duration);
        variables.put(this.key.get(data, target), var);
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // No entity is passed, so the registry depends only on the scope and the metadata.
        var variables = getVariableManager().getRegistry(scope, data);
        if (variables == null) {
            MythicLogger.errorMechanicConfig(this, this.config, "Failed to get variable registry");
            return SkillResult.INVALID_CONFIG;
        }
        if (value.isEmpty()) {
            MythicLogger.errorMechanicConfig(this, this.config, "Invalid targeter");
            return SkillResult.ERROR;
        }
        var location = this.getPlugin().getSkillManager().getLocationTarget(value.get(), data);
        Variable var = new LocationVariable(location, duration);
        // The key is resolved with the location as the target; otherwise the steps match the
        // entity cast.
        variables.put(this.key.get(data, target), var);
        return SkillResult.SUCCESS;
    }

}
