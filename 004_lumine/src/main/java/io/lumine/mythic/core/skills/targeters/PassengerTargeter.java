/*
 * Targets the entity riding the caster as a singleton, or returns nothing when no passenger is
 * present.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;

import java.util.Collection;
import java.util.Collections;

public class PassengerTargeter extends IEntitySelector {
    public PassengerTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        // Only the single passenger returned by getPassenger is considered, and getEntity is
        // called for any caster, not only for mobs.
        AbstractEntity passenger = data.getCaster().getEntity().getPassenger();
        if (passenger != null) {
            return Collections.singleton(passenger);
        } else {
            return Collections.emptySet();
        }
    }
}
