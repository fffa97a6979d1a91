/*
 * Resolves a skill's targets to the entity the caster is currently riding, giving a collection of
 * one entity or an empty one.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.Collections;

@MythicTargeter(
        author = "ExampleAuthor",
        name="vehicle",
        aliases= {},
        description = "Targets the caster's vehicle"
)
public class VehicleTargeter extends IEntitySelector {

    public VehicleTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        // Only the caster's own mount is used; any target already in the skill metadata is
        // ignored.
        AbstractEntity vehicle = data.getCaster().getEntity().getVehicle();
        if (vehicle != null) {
            return Collections.singleton(vehicle);
        }
        // A caster riding nothing gets an empty, immutable collection rather than null, so callers
        // can iterate without a null check.
        return Collections.emptyList();
    }
}
