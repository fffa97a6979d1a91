/*
 * Contract for the extra data a placeholder reads: an optional caster and trigger, plus a
 * string-keyed value store with typed lookup and removal.
 */
package io.lumine.mythic.core.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;

import java.util.Optional;

public interface PlaceholderMeta {

	/**
	 * Both default to null, which leaves PlaceholderContext.Builder with no trigger to use as the
	 * entity.
	 */
	default SkillCaster getCaster() {
		return null;
	}

	default AbstractEntity getTrigger() {
		return null;
	}

	PlaceholderMeta setMetadata(String key, Object value);

	/**
	 * The enum overloads pass the constant's key string to the string-based methods.
	 */
	default PlaceholderMeta setMetadata(final PlaceholderMetadataKey key, final Object value) {
		return this.setMetadata(key.getKey(), value);
	}

	Optional<Object> getMetadata(String key);

	default Optional<Object> getMetadata(final PlaceholderMetadataKey key) {
		return this.getMetadata(key.getKey());
	}

	/**
	 * @throws NullPointerException if clazz or key is null
	 */
	<T> Optional<T> getMetadata(final Class<T> clazz, String key);

	Optional<Object> removeMetadata(String key);

	/**
	 * @throws NullPointerException if clazz or key is null
	 */
	<T> Optional<T> removeMetadata(final Class<T> clazz, String key);

	void clearMetadata();
}
