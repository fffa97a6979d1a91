/*
 * Holds the context of one drop roll: the optional caster and triggering entity, a level (default
 * 1), a bias (default 100), a base amount, an optional item, a generation counter and a
 * string-keyed metadata map. Untyped metadata lookups fall back to an extra placeholder meta when
 * the local map has no non-null value, while typed lookups and removals consult only the local
 * map. Cloning is shallow, and deeperClone also copies the map so the two instances stop sharing
 * entries.
 */
package io.lumine.mythic.core.drops;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.inventory.ItemStack;

@EqualsAndHashCode
@ToString
public class DropMetadataImpl implements DropMetadata, Cloneable, PlaceholderMeta {

	/* Variable to track the source of this drop */
	@Getter    private final Optional<SkillCaster>    dropper;
	
	/* Variable to track the cause of this drop */
	@Getter    private final Optional<AbstractEntity> cause;
	
	/* Extra meta for placeholders */
	private final Optional<PlaceholderMeta> extraPlaceholderMeta;
	
	/* Auxiliary metadata */
	@Getter
	@Setter
	private Map<String, Object> metadata;
	
	/* The item for this drop */
	@Getter    private Optional<ItemStack> item 		   = Optional.empty();
	/* The base amount for this drop */
	@Getter	   @Setter private float     amount;
	/* The ML for this drop */
	@Getter	   @Setter private double    level 		   = 1;
	/* The bias for this drop */
	@Getter	   @Setter private double    bias 			   = 100;
	/* How many times this drop has been ticked */
	@Getter	   @Setter private int       generations   = 0;
	
	public DropMetadataImpl(SkillCaster dropper, AbstractEntity killer) {
		this.dropper = Optional.ofNullable(dropper);
		this.cause = Optional.ofNullable(killer);
		this.extraPlaceholderMeta = Optional.empty();
	}
	
	public DropMetadataImpl(SkillCaster dropper, AbstractEntity killer, double level) {
		this.dropper = Optional.ofNullable(dropper);
		this.cause = Optional.ofNullable(killer);
		this.level = level;
		this.extraPlaceholderMeta = Optional.empty();
	}
	
	/**
	 * extraMeta must be non-null because Optional.of throws NullPointerException on null; a null
	 * level keeps the default of 1.
	 */
	public DropMetadataImpl(SkillCaster dropper, AbstractEntity killer, PlaceholderMeta extraMeta, Integer level) {
		this.dropper = Optional.ofNullable(dropper);
		this.cause = Optional.ofNullable(killer);
		this.extraPlaceholderMeta = Optional.of(extraMeta);

		if (level != null) {
			this.level = level;
		}
	}
	
	@Override
	public int tick() {
		// Post-increment returns the count from before this call, so the first tick returns 0 and
		// leaves generations at 1.
		return this.generations++;
	}
	
	@Override
	public SkillCaster getCaster() {
		return this.dropper.orElse(null);
	}
	
	@Override
	public AbstractEntity getTrigger() {
		return this.cause.orElse(null);
	}

	@Override
	public PlaceholderMeta getExtraPlaceholderMeta() {
		return this.extraPlaceholderMeta.orElse(null);
	}
	
	@Override
	public void setItem(ItemStack item) {
		
		this.item = Optional.ofNullable(item);
	}
	

	/**
	 * Creates the map on first use and returns this so calls can be chained.
	 */
	@Override
	public DropMetadataImpl setMetadata(String key, Object value) {
		if (metadata == null)
			metadata = Maps.newHashMap();
		metadata.put(key, value);
		return this;
	}
	
	@Override
	public Optional<Object> getMetadata(final String key) {
		// A key mapped to null locally counts as absent, so the lookup continues into the extra
		// meta.
		if (metadata != null) {
			Object val = metadata.get(key);
			if (val != null) {
				return Optional.of(val);
			}
		}
		
		if (extraPlaceholderMeta.isPresent()) {
			return extraPlaceholderMeta.get().getMetadata(key);
		}
		
		return Optional.empty();
	}
	
	/**
	 * Unlike the untyped lookup, this never falls back to the extra placeholder meta; a value of
	 * another type yields empty rather than throwing.
	 */
	@Override
	public <T> Optional<T> getMetadata(Class<T> clazz, String key) {
		Objects.requireNonNull(clazz, "clazz");
		Objects.requireNonNull(key, "key");
		
		if (metadata == null) {
			return Optional.empty();
		}
		
		Object val = metadata.getOrDefault(key, null);
		if (val == null) {
			return Optional.empty();
		}
		
		if (!clazz.isInstance(val)) {
			return Optional.empty();
		}
		
		return Optional.of(clazz.cast(val));
	}
	
	@Override
	public Optional<Object> removeMetadata(String key) {
		Objects.requireNonNull(key, "key");
		if (metadata == null) {
			return Optional.empty();
		}
		return Optional.ofNullable(metadata.remove(key));
	}
	
	@Override
	public <T> Optional<T> removeMetadata(Class<T> clazz, String key) {
		Objects.requireNonNull(clazz, "clazz");
		Objects.requireNonNull(key, "key");
		
		if (metadata == null) {
			return Optional.empty();
		}
		
		// The entry is removed even when its type does not match, so a mismatched value is dropped
		// and empty is returned.
		Object val = metadata.remove(key);
		if (val == null) {
			return Optional.empty();
		}
		
		if (!clazz.isInstance(val)) {
			return Optional.empty();
		}
		
		return Optional.of(clazz.cast(val));
	}
	
	@Override
	public void clearMetadata() {
		if (metadata != null) {
			metadata.clear();
		}
	}
	
	/**
	 * Shallow copy: the clone shares the same metadata map and item Optional with this instance.
	 */
	@Override
	public DropMetadata clone() {
		DropMetadataImpl clone;
		
		try {
			clone = (DropMetadataImpl) super.clone();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
		
		return clone;
	}
	
	@Override
	public DropMetadataImpl deeperClone() {
		DropMetadataImpl clone = (DropMetadataImpl) this.clone();
		
		if (metadata != null) {
			// Copying the map means later puts and removes on one instance no longer affect the
			// other, though the values themselves are still shared.
			clone.setMetadata(Maps.newHashMap(metadata));
		}
		
		return clone;
	}
}
