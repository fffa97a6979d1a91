/*
 * Immutable bundle of what a placeholder may read: meta, entity, location, spawner and item. Two
 * flags tell whether the entity and location were given directly rather than inferred. The Builder
 * fills gaps in a chain: a caster with no meta yields a GenericPlaceholderMeta, the meta's trigger
 * fills a missing entity, and that entity's location fills a missing location. getItemStack
 * searches several sources in a fixed order.
 */
package io.lumine.mythic.core.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import org.bukkit.inventory.ItemStack;

public record PlaceholderContext(
		PlaceholderMeta meta,
		AbstractEntity entity,
		boolean hasNativeEntity,
		AbstractLocation location,
		boolean hasNativeLocation,
		MythicSpawner spawner,
		AbstractItemStack item
		) {

	/**
	 * One shared instance with every component null or false, and of() returns this same object on
	 * every call.
	 */
	private static final PlaceholderContext emptyContext = new PlaceholderContext(null, null, false, null, false, null, null);

	public static PlaceholderContext of() {
		return PlaceholderContext.emptyContext;
	}

	/*
	 * Deprecated methods
	 */

	@Deprecated(forRemoval = true)
	public static PlaceholderContext of(final PlaceholderMeta meta, final AbstractEntity entity, final AbstractLocation location, final SkillCaster caster, final MythicSpawner spawner) {
		// The caster matters only when meta is null; build derives a meta from the caster only in
		// that case.
		return PlaceholderContext.builder().meta(meta).entity(entity).caster(caster).location(location).spawner(spawner).build();
	}

	@Deprecated(forRemoval = true)
	public static PlaceholderContext of(final PlaceholderMeta meta, final AbstractEntity entity, final AbstractLocation location) {
		return PlaceholderContext.builder().meta(meta).entity(entity).location(location).build();
	}

	@Deprecated(forRemoval = true)
	public static PlaceholderContext ofMeta(final PlaceholderMeta meta) {
		return PlaceholderContext.builder().meta(meta).build();
	}

	@Deprecated(forRemoval = true)
	public static PlaceholderContext ofEntity(final AbstractEntity entity) {
		return PlaceholderContext.builder().entity(entity).build();
	}

	@Deprecated(forRemoval = true)
	public static PlaceholderContext ofLocation(final AbstractLocation location) {
		return PlaceholderContext.builder().location(location).build();
	}

	@Deprecated(forRemoval = true)
	public static PlaceholderContext ofCaster(final SkillCaster caster) {
		// With caster c, build makes a meta from c and c.getEntity(), and that entity then
		// supplies the location. Both native flags stay false because they are fixed before those
		// fill-ins.
		return PlaceholderContext.builder().caster(caster).build();
	}

	@Deprecated(forRemoval = true)
	public static PlaceholderContext ofSpawner(final MythicSpawner spawner) {
		return PlaceholderContext.builder().spawner(spawner).build();
	}

	/**
	 * Presumes that the meta is a skill meta.
	 *
	 * @return the skill meta
	 */
	public SkillMetadata skillMetadata() {
		// A null meta returns null, and any other meta that is not a SkillMetadata throws
		// ClassCastException. getSkillMetadata returns empty in those cases.
		return (SkillMetadata) this.meta;
	}

	public Optional<SkillMetadata> getSkillMetadata() {
		if (this.meta instanceof SkillMetadata skillMetadata) {
			return Optional.of(skillMetadata);
		}
		return Optional.empty();
	}

	/**
	 * Sources are tried in order and the first hit wins: a BukkitItemStack in item, the meta's
	 * ITEM_STACK value, the equip-item skill variable, then a DropMetadata's item. Any other
	 * AbstractItemStack in item is skipped, not converted.
	 */
	public Optional<ItemStack> getItemStack() {
		if (this.item instanceof BukkitItemStack bukkitItemStack) {
			return Optional.of(bukkitItemStack.getItemStack());
		}
		// The value is cast directly, so anything other than an ItemStack under this key throws
		// ClassCastException.
		final var metadataItemStack = this.meta == null ? null : (ItemStack) this.meta.getMetadata(PlaceholderMetadataKey.ITEM_STACK).orElse(null);
		if (metadataItemStack != null) {
			return Optional.of(metadataItemStack);
		}

		if (this.meta instanceof SkillMetadata skillMetadata) {
			// Once equip-item exists its outcome is final. A null variable or value returns empty
			// without checking drop metadata.
			if (skillMetadata.getVariables().has("equip-item")) {
				final var variable = skillMetadata.getVariables().get("equip-item");
				if (variable == null) return Optional.empty();
				final var get = (ItemStack) (variable.get());
				if (get == null) return Optional.empty();
				return Optional.of(get);
			}
		}

		if (this.meta instanceof DropMetadata dropMeta) {
			if (dropMeta.getItem().isPresent()) return dropMeta.getItem();
		}

		return Optional.empty();
	}

	@Nullable
	public BukkitItemStack getBukkitItemStack() {
		return this.getItemStack().map(BukkitAdapter::adapt).orElse(null);
	}

	public static Builder builder() {
		return new Builder();
	}

	public Builder toBuilder() {
		return new Builder(this);
	}

	public static class Builder {
		private PlaceholderMeta meta;
		private AbstractEntity entity;
		/**
		 * Boxed so that null means unset. Only toBuilder assigns it, and there is no setter, so a
		 * fresh builder always infers the flag.
		 */
		private Boolean hasNativeEntity = null;
		private AbstractLocation location;
		private Boolean hasNativeLocation = null;
		private SkillCaster caster;
		private MythicSpawner spawner;
		private AbstractItemStack item;

		/**
		 * The record has no caster component, so no caster is copied. A caster survives only
		 * through the meta it produced.
		 */
		private Builder(final PlaceholderContext context) {
			this.meta = context.meta();
			this.entity = context.entity();
			this.hasNativeEntity = context.hasNativeEntity();
			this.location = context.location();
			this.hasNativeLocation = context.hasNativeLocation();
			this.spawner = context.spawner();
			this.item = context.item();
		}

		public Builder() {
		}

		public Builder meta(final PlaceholderMeta meta) {
			this.meta = meta;
			return this;
		}

		public Builder entity(final AbstractEntity entity) {
			this.entity = entity;
			return this;
		}

		public Builder location(final AbstractLocation location) {
			this.location = location;
			return this;
		}

		public Builder caster(final SkillCaster caster) {
			this.caster = caster;
			return this;
		}

		public Builder spawner(final MythicSpawner spawner) {
			this.spawner = spawner;
			return this;
		}

		public Builder item(final AbstractItemStack item) {
			this.item = item;
			return this;
		}

		public PlaceholderContext build() {
			// Evaluated before the fill-ins below, so only an entity or location the caller
			// supplied counts as native. build writes derived values back into the builder, so
			// calling build() again treats them as supplied.
			final var isNativeEntity = Objects.requireNonNullElseGet(this.hasNativeEntity, () -> this.entity != null);
			final var isNativeLocation = Objects.requireNonNullElseGet(this.hasNativeLocation, () -> this.location != null);

			// The caster's own entity becomes the trigger, which the next step takes as the
			// entity.
			if (this.meta == null && this.caster != null) {
				this.meta = new GenericPlaceholderMeta(this.caster, this.caster.getEntity());
			}

			if (this.entity == null && this.meta != null) {
				this.entity = this.meta.getTrigger();
			}

			if (this.location == null && this.entity != null) {
				this.location = this.entity.getLocation();
			}

			return new PlaceholderContext(this.meta, this.entity, isNativeEntity, this.location, isNativeLocation, this.spawner, this.item);
		}
	}
}
