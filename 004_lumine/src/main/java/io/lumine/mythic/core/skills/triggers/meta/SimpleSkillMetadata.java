/*
 * Adapts a plain Consumer into trigger metadata: applyToSkillMetadata hands the skill metadata to
 * that consumer and does nothing else.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import java.util.function.Consumer;

public final class SimpleSkillMetadata extends SkillTriggerMetadata {

    private final Consumer<SkillMetadata> consumer;
    public SimpleSkillMetadata(Consumer<SkillMetadata> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void applyToSkillMetadata(SkillMetadata skillMetadata) {
        consumer.accept(skillMetadata);
    }
}
