package io.lumine.mythic.api.adapters;

import io.lumine.mythic.api.skills.SkillMetadata;

/**
 * A firework effect built from config that can be launched at a location.
 */
public abstract class AbstractFirework {

    /**
     * Launches the firework for the skill run in data.
     */
    public abstract void launch(SkillMetadata data, AbstractLocation location);

}
