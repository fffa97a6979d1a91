/*
 * Finds the variable registry that a scope refers to, using whatever context the caller has: an
 * entity, a location, skill metadata, placeholder metadata with an optional target, or a
 * placeholder context. Global variables live in one JSON-backed holder that load() reads and
 * save() writes. World variables come from the world manager. Entity variables come from the
 * caster when it is a VariableHolder, and otherwise from a UUID-keyed map kept here. Scope lookups
 * return null for a null scope or when the context lacks what the scope needs.
 */
package io.lumine.mythic.core.skills.variables;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.serialization.WrappedJsonFile;
import io.lumine.mythic.core.SerializingComponent;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the variable registry of a scope: the skill's own variables, the caster's or target's
 * (players and mobs keep theirs), the world's, or the global ones, which are saved in
 * data/variables.json.
 */
public class VariableManager extends SerializingComponent {

	/**
	 * What the global variables file holds.
	 */
	public static class GlobalVariables implements VariableHolder {
		private VariableRegistry variables = new VariableRegistry();

		@Override
		public VariableRegistry getVariables() {
			// Swaps a null field for an empty registry, so this method never returns null and
			// later calls get that same instance.
			if (this.variables == null) this.variables = new VariableRegistry();
			return this.variables;
		}
	}

	/**
	 * Null until load() or getGlobalRegistry() creates it; each load() replaces it.
	 */
	private WrappedJsonFile<GlobalVariables> globalFile;
	/**
	 * Set when the stored global variables could not be read, so the stored file is kept as it is.
	 */
	private boolean globalLoadFailed;
	/**
	 * Variables of entities that keep none of their own; they last until the entity is gone.
	 */
	private final Map<UUID, VariableRegistry> entityRegistries = new ConcurrentHashMap<>();

	public VariableManager(MythicBukkit plugin) {
		super(plugin);
	}

	@Override
	public void load(MythicBukkit plugin) {
		// Same path that getGlobalRegistry() falls back to, so a holder created before load()
		// points at the same file.
		final File file = new File(this.getBasedir(), "variables.json");
		WrappedJsonFile<GlobalVariables> loaded = null;
		// Reset on each load, so a failure from an earlier load stops blocking saves once a reload
		// succeeds.
		this.globalLoadFailed = false;
		if (file.exists()) {
			try {
				loaded = this.loadFile(file, GlobalVariables.class);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any exception marks the load as failed, not only I/O errors; an empty holder is
				// then used in memory, but save() skips writing, so the unreadable file is not
				// overwritten with empty data.
				this.globalLoadFailed = true;
			}
		}
		// A missing file and a failed read both end with a new empty holder for the same path;
		// only the failed read is barred from saving.
		this.globalFile = loaded != null ? loaded : new WrappedJsonFile<>(this, file, new GlobalVariables());

	}

	@Override
	public void unload() {
		// Unloading saves the global variables through save(), under the same guards.
		this.save();
	}

	public void save() {
		// Does nothing if no holder was ever created, or if the stored file could not be read.
		if (this.globalFile == null || this.globalLoadFailed) return;
		// The registry's unload() runs before every write, including saves made outside shutdown.
		this.globalFile.get().getVariables().unload();
		this.globalFile.save();
	}

	public VariableRegistry getGlobalRegistry() {
		if (this.globalFile == null) {
			// Creates an empty holder if a lookup comes before load(); a later load() swaps in a
			// different holder, dropping anything set in this one.
			this.globalFile = new WrappedJsonFile<>(this, new File(this.getBasedir(), "variables.json"), new GlobalVariables());
		}
		return this.globalFile.get().getVariables();
	}

	public VariableRegistry getWorldRegistry(AbstractWorld world) {
		// Only guards against a null world; the world data and its registry come from the world
		// manager.
		if (world == null) return null;
		return this.getPlugin().getWorldManager().getWorldData(world).getVariables();
	}

	/**
	 * The registry of an entity: a player's profile, a mob's or caster's own, else one kept here.
	 */
	public VariableRegistry getEntityRegistry(AbstractEntity entity) {
		if (entity == null) return null;
		// instanceof is false for null, so an entity with no caster falls through to the map kept
		// here.
		final SkillCaster caster = this.getPlugin().getSkillManager().getCasterNullable(entity);
		if (caster instanceof VariableHolder holder) {
			return holder.getVariables();
		}
		// computeIfAbsent on the concurrent map creates at most one registry per UUID, even under
		// concurrent lookups, so the same entity always gets the same registry.
		return this.entityRegistries.computeIfAbsent(entity.getUniqueId(), uuid -> new VariableRegistry());
	}

	private VariableRegistry getCasterRegistry(SkillCaster caster) {
		if (caster == null) return null;
		// A caster that keeps its own variables is used directly, without the skill-manager lookup
		// that getEntityRegistry does.
		if (caster instanceof VariableHolder holder) {
			return holder.getVariables();
		}
		// Otherwise uses the caster's entity; a null entity gives null.
		return this.getEntityRegistry(caster.getEntity());
	}

	public VariableRegistry getRegistry(VariableScope scope, AbstractEntity entity) {
		if (scope == null) return null;
		switch (scope) {
			case CASTER:
			case TARGET:
				// With only an entity given, CASTER and TARGET both mean that entity's registry.
				return this.getEntityRegistry(entity);
			case WORLD:
				return entity == null ? null : this.getWorldRegistry(entity.getWorld());
			case GLOBAL:
				return this.getGlobalRegistry();
			default:
				return null;
		}
	}

	public VariableRegistry getRegistry(VariableScope scope, AbstractLocation location) {
		if (scope == null) return null;
		// With only a location there is no entity or skill, so SKILL, CASTER and TARGET all give
		// null.
		switch (scope) {
			case WORLD:
				return location == null ? null : this.getWorldRegistry(location.getWorld());
			case GLOBAL:
				return this.getGlobalRegistry();
			default:
				return null;
		}
	}

	public VariableRegistry getRegistry(VariableScope scope, SkillMetadata meta) {
		if (scope == null) return null;
		switch (scope) {
			case SKILL:
				return meta == null ? null : meta.getVariables();
			case CASTER:
				return meta == null ? null : this.getCasterRegistry(meta.getCaster());
			case TARGET:
				if (meta == null) return null;
				// TARGET prefers the first entity target (with several targets, the collection's
				// iteration order decides which), and uses the trigger entity when there are none.
				if (meta.getEntityTargets() != null && !meta.getEntityTargets().isEmpty()) {
					return this.getEntityRegistry(meta.getEntityTargets().iterator().next());
				}
				return this.getEntityRegistry(meta.getTrigger());
			case WORLD:
				if (meta == null || meta.getCaster() == null) return null;
				// WORLD follows the caster's current location, never the target's.
				return this.getWorldRegistry(meta.getCaster().getLocation().getWorld());
			case GLOBAL:
				return this.getGlobalRegistry();
			default:
				return null;
		}
	}

	/**
	 * The registry of a scope for any placeholder meta (a skill's metadata, a drop's...).
	 */
	public VariableRegistry getRegistry(VariableScope scope, PlaceholderMeta meta) {
		// Skill metadata goes to the overload that handles SKILL and entity targets; any other
		// meta reaches the switch below, where SKILL falls to default and gives null.
		if (meta instanceof SkillMetadata skillMeta) {
			return this.getRegistry(scope, skillMeta);
		}
		if (scope == null) return null;
		switch (scope) {
			case CASTER:
				return meta == null ? null : this.getCasterRegistry(meta.getCaster());
			case TARGET:
				// For a meta that is not skill metadata, TARGET uses only the trigger entity.
				return meta == null ? null : this.getEntityRegistry(meta.getTrigger());
			case WORLD:
				if (meta == null || meta.getCaster() == null) return null;
				return this.getWorldRegistry(meta.getCaster().getLocation().getWorld());
			case GLOBAL:
				return this.getGlobalRegistry();
			default:
				return null;
		}
	}

	public VariableRegistry getRegistry(VariableScope scope, PlaceholderMeta meta, AbstractEntity target) {
		if (scope == null) return null;
		switch (scope) {
			case SKILL:
				return meta instanceof SkillMetadata skillMeta ? skillMeta.getVariables() : null;
			case CASTER:
				// CASTER prefers the meta's caster; the target entity is used only when there is
				// no meta or no caster.
				if (meta != null && meta.getCaster() != null) return this.getCasterRegistry(meta.getCaster());
				return this.getEntityRegistry(target);
			case TARGET:
				// TARGET takes the explicit target first, then the meta's trigger; with neither,
				// getEntityRegistry(null) gives null.
				return this.getEntityRegistry(target != null ? target : (meta == null ? null : meta.getTrigger()));
			case WORLD:
				// WORLD uses the target's world when a target is given, otherwise the caster's
				// location.
				if (target != null) return this.getWorldRegistry(target.getWorld());
				if (meta != null && meta.getCaster() != null) return this.getWorldRegistry(meta.getCaster().getLocation().getWorld());
				return null;
			case GLOBAL:
				return this.getGlobalRegistry();
			default:
				return null;
		}
	}

	public VariableRegistry getRegistry(VariableScope scope, PlaceholderContext context) {
		// Unlike the other overloads, a null context gives null for every scope, GLOBAL included.
		if (scope == null || context == null) return null;
		switch (scope) {
			case SKILL:
				return context.meta() instanceof SkillMetadata skillMeta ? skillMeta.getVariables() : null;
			case CASTER:
				if (context.meta() != null && context.meta().getCaster() != null) return this.getCasterRegistry(context.meta().getCaster());
				return this.getEntityRegistry(context.entity());
			case TARGET:
				// For TARGET, the context's entity wins over the meta's trigger.
				if (context.entity() != null) return this.getEntityRegistry(context.entity());
				return context.meta() == null ? null : this.getEntityRegistry(context.meta().getTrigger());
			case WORLD:
				// WORLD tries the entity, then the location, then the caster, and takes the first
				// one present.
				if (context.entity() != null) return this.getWorldRegistry(context.entity().getWorld());
				if (context.location() != null) return this.getWorldRegistry(context.location().getWorld());
				if (context.meta() != null && context.meta().getCaster() != null) return this.getWorldRegistry(context.meta().getCaster().getLocation().getWorld());
				return null;
			case GLOBAL:
				return this.getGlobalRegistry();
			default:
				return null;
		}
	}
}
