/*
 * Wraps a callback that copies data from a Bukkit event into a skill's metadata.
 * applyToSkillMetadata passes both straight to it, so the event type is fixed when the wrapper is
 * built.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.api.skills.SkillMetadata;

import java.util.function.BiConsumer;

import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

public final class SimpleEventSkillMetadata<E extends Event> extends EmptyMetadata {
    private final BiConsumer<E, SkillMetadata> eventSkillMetadataConsumer;

    public SimpleEventSkillMetadata(@NotNull BiConsumer<E, SkillMetadata> skillMetadataBiConsumer) {
        this.eventSkillMetadataConsumer = skillMetadataBiConsumer;
    }

    public void applyToSkillMetadata(E event, SkillMetadata skillMetadata) {
        eventSkillMetadataConsumer.accept(event, skillMetadata);
    }

}
