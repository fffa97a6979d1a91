/*
 * Holds the caster and an optional trigger entity for resolving placeholders, plus a mutable
 * string-keyed map of extra values. Constructors given a bare entity wrap it in a GenericCaster,
 * and the one-argument forms leave the trigger null. Lombok's @Data generates getCaster and
 * getTrigger, which replace the null defaults in PlaceholderMeta. It also generates a getter and
 * setter for the map, and equals, hashCode and toString over all three fields.
 */
package io.lumine.mythic.core.skills.placeholders;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.mobs.GenericCaster;
import io.lumine.mythic.api.skills.SkillCaster;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;

@Data
public class GenericPlaceholderMeta implements PlaceholderMeta {
	private final SkillCaster caster;
	private final AbstractEntity trigger;
	/**
	 * A plain HashMap with no synchronization. Null values read back as empty, so storing null
	 * looks the same to lookups as removing the key.
	 */
	private Map<String, Object> metadata = Maps.newHashMap();

	public GenericPlaceholderMeta(final SkillCaster caster) {
		this.caster = caster;
		this.trigger = null;
	}

	public GenericPlaceholderMeta(final AbstractEntity caster) {
		this.caster = new GenericCaster(caster);
		this.trigger = null;
	}

	public GenericPlaceholderMeta(final SkillCaster caster, final AbstractEntity trigger) {
		this.caster = caster;
		this.trigger = trigger;
	}

	public GenericPlaceholderMeta(final AbstractEntity caster, final AbstractEntity trigger) {
		this.caster = new GenericCaster(caster);
		this.trigger = trigger;
	}

	@Override
	public PlaceholderMeta setMetadata(final String key, final Object value) {
		this.metadata.put(key, value);
		return this;
	}

	@Override
	public Optional<Object> getMetadata(final String key) {
		return Optional.ofNullable(this.metadata.get(key));
	}

	@Override
	public <T> Optional<T> getMetadata(final Class<T> clazz, final String key) {
		Objects.requireNonNull(clazz, "clazz");
		Objects.requireNonNull(key, "key");
		// A stored null and an absent key both give empty. A value of another type also gives
		// empty instead of a ClassCastException, and its entry stays in the map.
		final var value = this.metadata.getOrDefault(key, null);
		if (value == null) return Optional.empty();
		if (!clazz.isInstance(value)) return Optional.empty();
		return Optional.of(clazz.cast(value));
	}

	@Override
	public Optional<Object> removeMetadata(final String key) {
		Objects.requireNonNull(key, "key");
		return Optional.ofNullable(this.metadata.remove(key));
	}

	@Override
	public <T> Optional<T> removeMetadata(final Class<T> clazz, final String key) {
		Objects.requireNonNull(clazz, "clazz");
		Objects.requireNonNull(key, "key");
		// The entry is removed before the type check, so a value of the wrong type is deleted even
		// though empty is returned.
		final var value = this.metadata.remove(key);
		if (value == null) return Optional.empty();
		if (!clazz.isInstance(value)) return Optional.empty();
		return Optional.of(clazz.cast(value));
	}

	@Override
	public void clearMetadata() {
		this.metadata.clear();
	}
}
