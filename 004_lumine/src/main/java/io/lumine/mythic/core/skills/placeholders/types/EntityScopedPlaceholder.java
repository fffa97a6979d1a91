/*
 * Base for placeholders whose value comes from one entity or location, chosen by a TargetSource.
 * The constructor looks up the source in two static EnumMaps and keeps the matching entity getter
 * and location getter. A subclass implements only applyToScope and calls getEntity or getLocation
 * with the context it is handed. applyWithMetaKeywords forwards straight to applyToScope, so meta
 * keyword handling and String conversion stay in GenericPlaceholder.apply. getActiveMob and
 * getName are helpers that work on the resolved entity.
 */
package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.lib.lang3.text.WordUtils;
import io.lumine.mythic.bukkit.utils.serialize.Optl;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EntityScopedPlaceholder<T> extends GenericPlaceholder<T> {
	@SuperBuilder(toBuilder = true)
	public static class EntityScopedPlaceholderArguments extends GenericPlaceholderArguments {
		public final TargetSource source;
	}

	/**
	 * Fixed at construction from the source, but evaluated against each call's context, so one
	 * instance serves every cast.
	 */
	protected final ScopedEntityGetter getEntity;
	protected final ScopedLocationGetter getLocation;

	@Nullable
	protected final ActiveMob getActiveMob(PlaceholderContext context) {
		var entity = getEntity.get(context);
		return getActiveMob(entity);
	}

	@Nullable
	protected final ActiveMob getActiveMob(@Nullable AbstractEntity entity) {
		// Returns early so the mob manager is never asked about a missing entity, as when an owner
		// or parent lookup found nothing.
		if (entity == null) {
			return null;
		}
		// Non-mythic entities give whatever getMythicMobInstance returns for them.
		return manager.getPlugin().getMobManager().getMythicMobInstance(entity);
	}


	/**
	 * Sources from which a placeholder can extract its entity or location.
	 */
	public enum TargetSource {
		CASTER("caster", "c"), TARGET("target"), TRIGGER("trigger"), PARENT("parent"), OWNER("owner");

		/**
		 * Holds every alias given to the constant: CASTER has two, "caster" and "c", and each
		 * other constant has one.
		 */
		@Getter private final String[] scopeAliases;

		TargetSource(String... scopes) {
			this.scopeAliases = scopes;
		}
	}

	/**
	 * Resolves the placeholder's value for its scoped entity or location.
	 *
	 * @param placeholderContext context the placeholder is resolved in
	 * @return resolved value, or null if none
	 */
	@Nullable
	public abstract T applyToScope(PlaceholderContext placeholderContext);

	@Override
	@Nullable
	public T applyWithMetaKeywords(PlaceholderContext placeholderContext) {
		// User of the scoped class doesn't need to worry about 1) meta keywords 2) conversion to String
		return this.applyToScope(placeholderContext);
	}

	// Static getters below

	public static String getName(AbstractEntity entity) {
		// Falls back in order to the player name, then the entity's own name, then the entity type
		// name with its words capitalized, so a type name "zombie" becomes "Zombie".
		if (entity == null) return null;
		if (entity.isPlayer()) return entity.asPlayer().getName();
		if (entity.getName() != null) return entity.getName();
		return WordUtils.capitalize(entity.getBukkitEntity().getType().getName());
	}

	private static final Map<TargetSource, ScopedEntityGetter> scopeEntityGetters;
	private static final Map<TargetSource, ScopedLocationGetter> scopedLocationGetters;

	static {
		scopeEntityGetters = new EnumMap<>(TargetSource.class);
		// Every TargetSource constant gets an entry. CASTER goes through the caster's entity,
		// while TARGET takes the context's own entity.
		scopeEntityGetters.put(TargetSource.CASTER, (ScopedEntityGetter) context -> context.meta().getCaster().getEntity());
		scopeEntityGetters.put(TargetSource.TARGET, (ScopedEntityGetter) PlaceholderContext::entity);
		scopeEntityGetters.put(TargetSource.TRIGGER, (ScopedEntityGetter) context -> context.meta().getTrigger());
		scopeEntityGetters.put(TargetSource.PARENT, (ScopedEntityGetter) EntityScopedPlaceholder::getParent);
		scopeEntityGetters.put(TargetSource.OWNER, (ScopedEntityGetter) EntityScopedPlaceholder::getOwner);

		scopedLocationGetters = new EnumMap<>(TargetSource.class);
		scopedLocationGetters.put(TargetSource.CASTER, (ScopedLocationGetter) context -> context.meta().getCaster().getEntity().getLocation());
		scopedLocationGetters.put(TargetSource.TARGET, (ScopedLocationGetter) PlaceholderContext::location);
		scopedLocationGetters.put(TargetSource.TRIGGER, (ScopedLocationGetter) context -> context.meta().getTrigger().getLocation());
		// PARENT and OWNER go through the getLocation helper, which returns null when their entity
		// lookup yields null.
		scopedLocationGetters.put(TargetSource.PARENT,  (ScopedLocationGetter) context -> getLocation(getParent(context)));
		scopedLocationGetters.put(TargetSource.OWNER,  (ScopedLocationGetter) context -> getLocation(getOwner(context)));
	}

	@FunctionalInterface
	protected interface ScopedEntityGetter {
		AbstractEntity get(PlaceholderContext pc);
	}

	protected interface ScopedLocationGetter{
		AbstractLocation get(PlaceholderContext pc);
	}

	@Nullable
	private static AbstractEntity getParent(@NotNull PlaceholderContext context) {
		SkillCaster caster = context.meta().getCaster();
		// Only an ActiveMob caster with a present parent yields an entity; any other caster gives
		// null.
		if (caster instanceof ActiveMob am && am.getParent().isPresent()) return am.getParent().get();
		return null;
	}

	@Nullable
	private static AbstractEntity getOwner(@NotNull PlaceholderContext context) {
		SkillCaster caster = context.meta().getCaster();
		// Turns the owner UUID into a live entity through the bootstrap, then into that entity's
		// skill caster entity. It returns null when the caster is not an ActiveMob, has no owner
		// UUID, or no entity is found for the UUID.
		if (caster instanceof ActiveMob activeCaster) {
			var ownerUUID = activeCaster.getOwnerUUID();
			if (!ownerUUID.isPresent()) {
				return null;
			}
			var plugin = MythicBukkit.inst();
			var ownerEntity = plugin.getBootstrap().getEntity(ownerUUID.get());
			if (ownerEntity != null) {
				return plugin.getSkillManager().getCaster(ownerEntity).getEntity();
			}
		}
		return null;
	}

	private static AbstractLocation getLocation( @Nullable AbstractEntity entity) {
		if (entity == null) return null;
		return entity.getLocation();
	}


	public EntityScopedPlaceholder(EntityScopedPlaceholderArguments arguments) {
		super(arguments);
		// Both lookups use the same source, so getEntity and getLocation always refer to the same
		// scope.
		this.getEntity = scopeEntityGetters.get(arguments.source);
		this.getLocation = scopedLocationGetters.get(arguments.source);

	}

}
