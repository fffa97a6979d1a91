package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.api.skills.SkillMetadata;

import java.util.function.BiConsumer;

import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Simple from-consumer adaption for a {@link TriggerMetadata} implementation
 * Generally this is for listening from a Bukkit Event
 * @param <E> Bukkit Event
 */
public final class SimpleEventSkillMetadata<E extends Event> extends EmptyMetadata {

	private final BiConsumer<E, SkillMetadata> eventSkillMetadataConsumer;

	public SimpleEventSkillMetadata(@NotNull BiConsumer<E, SkillMetadata> skillMetadataBiConsumer) {
		this.eventSkillMetadataConsumer = skillMetadataBiConsumer;
	}
	
	/**
	 * The event is captured into data before the consumer runs, so the consumer's variables are
	 * written afterwards.
	 */
	public void applyToSkillMetadata(E event, SkillMetadata data) {
		CancellableTriggerMetadata.captureEvent(data, event);
		this.eventSkillMetadataConsumer.accept(event, data);
	}

}
