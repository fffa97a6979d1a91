package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

/**
 * Trigger metadata for triggers that carry no data of their own: applying it changes nothing.
 */
public class EmptyMetadata extends SkillTriggerMetadata {

    /**
     * No variables are published, so skills fired by these triggers see none from it.
     */
    @Override
    public void applyToSkillMetadata(SkillMetadata skillMetadata) {}
}
