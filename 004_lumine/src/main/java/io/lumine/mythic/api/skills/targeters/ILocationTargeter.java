package io.lumine.mythic.api.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillMetadata;

import java.util.Collection;

public interface ILocationTargeter extends ISkillTargeter {

    Collection<AbstractLocation> getLocations(SkillMetadata data);

    /**
     * Whether the shared location options (offsets, rotation, fixed coordinates) are applied to
     * the locations found.
     */
    default boolean useLocationMutators() {
        // On by default; a targeter returns false to keep its locations exactly as found.
        return true;
    }
}
