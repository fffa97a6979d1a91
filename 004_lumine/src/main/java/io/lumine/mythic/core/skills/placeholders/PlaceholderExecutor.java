/*
 * Maps placeholder names to entries and turns the text inside a `<...>` token into a parser token.
 * Loading registers serializers, meta keywords and the annotated classes found in the placeholders
 * package, and fires the load event. It then takes in parsers left pending and reparses them. A
 * lookup splits the text on top-level dots, picks the longest matching entry and builds a fresh
 * placeholder by reflection. Generic placeholders become generic tokens; the older kinds become
 * legacy tokens tagged with a kind number. Parsers left with unresolved tokens stay in a set until
 * a recheck resolves them.
 */
package io.lumine.mythic.core.skills.placeholders;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderManager;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicPlaceholdersLoadEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.all.MetaTargetPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.parsers.tokens.GenericPlaceholderParserToken;
import io.lumine.mythic.core.skills.placeholders.parsers.tokens.LegacyPlaceholderParserToken;
import io.lumine.mythic.core.skills.placeholders.parsers.tokens.PlaceholderParserToken;
import io.lumine.mythic.core.skills.placeholders.segments.types.GenericPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializationRegistry;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GeneralPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.ItemPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.LocationPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.SpawnerPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.TargetPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.WorldPlaceholder;
import io.lumine.mythic.core.utils.annotations.AnnotationUtil;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

/**
 * Registry of the placeholders ({@code <caster.name>}, {@code <skill.*.cooldown>}...). Annotated
 * placeholder classes are registered by name and aliases (entity-scoped ones once per scope:
 * caster, target, trigger...), and a new instance is built for each place a placeholder is
 * written, with the arguments written after its name. Parsers holding placeholders that were
 * not registered yet are kept and parsed again when more are registered.
 */
public class PlaceholderExecutor extends ReloadableModule<MythicBukkit> implements PlaceholderManager {

	private static final String PLACEHOLDER_PACKAGE = "io.lumine.mythic.core.skills.placeholders.all";

	/**
	 * One registered placeholder: an instance (older kinds), or a class built per use.
	 */
	public static class PlaceholderEntry {
		@Getter
		private final String key;
		/**
		 * The key split on dots. A "*" part is a wildcard that matches any one segment, so
		 * "skill.*.cooldown" has length 3 with a wildcard at index 1.
		 */
		private final String[] pattern;
		/**
		 * Set only for entries registered as an instance; that one instance is handed out for
		 * every use.
		 */
		private final Placeholder placeholder;
		@Getter
		private final Class<?> placeholderClass;
		@Getter
		private final MythicPlaceholder annotation;
		/**
		 * The scope the entry was registered under. It is null for unscoped classes, and `create`
		 * then uses CASTER.
		 */
		private final EntityScopedPlaceholder.TargetSource source;
		private final PlaceholderExecutor manager;

		PlaceholderEntry(PlaceholderExecutor manager, String key, Placeholder placeholder) {
			this(manager, key, placeholder, null, null, null);
		}

		PlaceholderEntry(PlaceholderExecutor manager, String key, Placeholder placeholder, Class<?> clazz, MythicPlaceholder annotation, EntityScopedPlaceholder.TargetSource source) {
			this.manager = manager;
			// Lower-cased so the key matches the lower-cased map keys and the case-insensitive
			// segment compare.
			this.key = key.toLowerCase(Locale.ROOT);
			this.pattern = this.key.split("\\.");
			this.placeholder = placeholder;
			this.placeholderClass = clazz;
			this.annotation = annotation;
			this.source = source;
		}

		/**
		 * The placeholder instance; class entries are built with no arguments.
		 */
		public Placeholder getPlaceholder() {
			if (this.placeholder != null) return this.placeholder;
			final List<GenericPlaceholderSegment> segments = new ArrayList<>();
			// Builds one option-less segment per pattern part, so the built placeholder gets no
			// extra arguments and an empty wildcard list.
			for (String part : this.pattern) segments.add(new GenericPlaceholderSegment(part, null));
			return this.create(null, segments, new ArrayList<>(), this.key);
		}

		int patternLength() {
			return this.pattern.length;
		}

		/**
		 * Whether the segments start with this entry's name; wildcard parts match any segment,
		 * and their indexes are added to the list.
		 */
		boolean matches(List<String> keys, List<Integer> wildcards) {
			// A name longer than the segments cannot match. Segments past the pattern are allowed
			// and later become arguments.
			if (keys.size() < this.pattern.length) return false;
			// Wildcard indexes are collected here and handed to the caller only on a full match,
			// so a failed match leaves the caller's list untouched.
			final List<Integer> found = new ArrayList<>();
			for (int i = 0; i < this.pattern.length; i++) {
				if (this.pattern[i].equals("*")) {
					found.add(i);
					continue;
				}
				if (!this.pattern[i].equalsIgnoreCase(keys.get(i))) return false;
			}
			wildcards.addAll(found);
			return true;
		}

		/**
		 * Builds the placeholder for one use.
		 */
		Placeholder create(MythicLineConfig config, List<GenericPlaceholderSegment> segments, List<Integer> wildcards, String unparsed) {
			if (this.placeholder != null) return this.placeholder;
			// The segments past the pattern become the arguments. For example, a pattern of length
			// 2 matched against "a.b.foo" gives ["foo"].
			final String[] extraArgs = segments.stream().skip(this.pattern.length).map(GenericPlaceholderSegment::key).toArray(String[]::new);
			// How many arguments the annotation says the placeholder uses; 0 for entries without
			// an annotation.
			final short used = this.annotation == null ? 0 : this.annotation.usedPlaceholderArguments();
			try {
				// Constructors are tried in the order reflection returns them, and the first
				// recognised shape is used. A class with none of these shapes yields null.
				for (Constructor<?> constructor : this.placeholderClass.getConstructors()) {
					final Class<?>[] types = constructor.getParameterTypes();
					if (types.length == 3 && types[0] == PlaceholderExecutor.class && types[1] == MythicLineConfig.class && types[2] == String[].class) {
						return (Placeholder) constructor.newInstance(this.manager, config, extraArgs);
					}
					// Entity-scoped placeholders get their scope, all segments and the index where
					// extra arguments start, so they can read wildcard segments by position.
					if (types.length == 1 && types[0] == EntityScopedPlaceholder.EntityScopedPlaceholderArguments.class) {
						final var arguments = EntityScopedPlaceholder.EntityScopedPlaceholderArguments.builder()
								.source(this.source == null ? EntityScopedPlaceholder.TargetSource.CASTER : this.source)
								.manager(this.manager)
								.config(config)
								.unparsedPlaceholder(unparsed)
								.usedPlaceholderArguments(used)
								.allArgs(segments)
								.extraArgsStartIndex(this.pattern.length)
								.wildcardArgs(wildcards)
								.args(extraArgs)
								.build();
						return (Placeholder) constructor.newInstance(arguments);
					}
					if (types.length == 1 && types[0] == GenericPlaceholder.GenericPlaceholderArguments.class) {
						final var arguments = GenericPlaceholder.GenericPlaceholderArguments.builder()
								.manager(this.manager)
								.config(config)
								.unparsedPlaceholder(unparsed)
								.usedPlaceholderArguments(used)
								.allArgs(segments)
								.extraArgsStartIndex(this.pattern.length)
								.wildcardArgs(wildcards)
								.args(extraArgs)
								.build();
						return (Placeholder) constructor.newInstance(arguments);
					}
					if (types.length == 1 && types[0] == PlaceholderExecutor.class) {
						return (Placeholder) constructor.newInstance(this.manager);
					}
					// `isInstance` lets a parameter typed as the plugin's class or any supertype
					// of it take the plugin.
					if (types.length == 1 && types[0].isInstance(this.manager.getPlugin())) {
						return (Placeholder) constructor.newInstance(this.manager.getPlugin());
					}
					if (types.length == 0) {
						return (Placeholder) constructor.newInstance();
					}
				}
			} catch (Throwable ex) {
				// Any failure, including errors from a constructor, is logged and ends in null, so
				// only this use is left unresolved.
				MythicLogger.error("Failed to build placeholder {0}", this.key);
				MythicLogger.handleMinorError(ex instanceof Exception e ? e : new RuntimeException(ex));
			}
			return null;
		}
	}

	/**
	 * Every registration by full lower-cased key, including the scoped keys such as "caster.name".
	 */
	private final Map<String, PlaceholderEntry> entries = new ConcurrentHashMap<>();
	/**
	 * Only the non-entity-scoped class registrations, by bare name; `getPlaceholder` checks these
	 * first.
	 */
	private final Map<String, PlaceholderEntry> unscoped = new ConcurrentHashMap<>();
	/**
	 * Parsers still holding unresolved tokens, reparsed by `recheckForPlaceholders`.
	 */
	private final Set<PlaceholderParser> parsers = ConcurrentHashMap.newKeySet();
	/**
	 * Volatile so that a change made on one thread is seen by `registerParser` calls on others.
	 */
	private volatile boolean acceptingRegisteredParsers = true;

	public PlaceholderExecutor(MythicBukkit plugin) {
		super(plugin, false);
		// Loading runs in the constructor, so the registry is filled as soon as it exists.
		this.load(plugin);
	}

	@Override
	public void load(MythicBukkit plugin) {
		PlaceholderClassSerializationRegistry.registerAll(plugin, "io.lumine.mythic.core.skills.placeholders.serialization");
		MetaKeywords.registerAll();
		for (Class<?> clazz : AnnotationUtil.getAnnotatedClasses(plugin, PLACEHOLDER_PACKAGE, MythicPlaceholder.class)) {
			this.register(clazz);
		}
		// Fired after the built-in classes are registered and before the reparse below, so
		// placeholders added by listeners can still resolve pending parsers.
		Events.call(new MythicPlaceholdersLoadEvent(this));
		// Iterates a copy while removing from `PENDING`, moving each parser into this manager's
		// set so the recheck covers it.
		for (PlaceholderParser parser : new ArrayList<>(PlaceholderParser.PENDING)) {
			PlaceholderParser.PENDING.remove(parser);
			this.parsers.add(parser);
		}
		// Resolved parsers leave the set here; the rest wait for later registrations.
		this.recheckForPlaceholders();
	}

	@Override
	public void unload() {
		// Only the kept parsers are dropped; registered entries stay in place.
		this.parsers.clear();
	}

	public boolean isAcceptingRegisteredParsers() {
		return this.acceptingRegisteredParsers;
	}

	/**
	 * While accepting, parsers with unknown placeholders are kept to be parsed again later.
	 */
	public void setAcceptingRegisteredParsers(boolean accepting) {
		this.acceptingRegisteredParsers = accepting;
		if (!accepting) {
			// Turning acceptance off also drops the kept parsers, so none of them is reparsed
			// again.
			this.parsers.clear();
		}
	}

	@Override
	public void register(String[] placeholders, Placeholder placeholder) {
		for (String key : placeholders) {
			this.register(key, placeholder);
		}
	}

	@Override
	public void register(String placeholder, Placeholder instance) {
		if (placeholder == null || instance == null) return;
		// Replaces any entry with the same key, scoped or class, but leaves `unscoped` as it is,
		// so `getPlaceholder` can still return an older unscoped entry of that name.
		this.entries.put(placeholder.toLowerCase(Locale.ROOT), new PlaceholderEntry(this, placeholder, instance));
	}

	@Override
	public void register(Class<?> clazz) {
		final MythicPlaceholder annotation = clazz.getAnnotation(MythicPlaceholder.class);
		if (annotation == null) {
			MythicLogger.error("Placeholder class {0} has no @MythicPlaceholder", clazz.getName());
			return;
		}
		this.register(clazz, annotation);
	}

	@Override
	public void register(Class<?> clazz, MythicPlaceholder annotation) {
		// Classes that are not placeholders or are abstract are skipped without a message.
		if (!Placeholder.class.isAssignableFrom(clazz) || java.lang.reflect.Modifier.isAbstract(clazz.getModifiers())) {
			return;
		}
		final List<String> names = new ArrayList<>();
		if (!annotation.placeholder().isEmpty()) names.add(annotation.placeholder());
		for (String alias : annotation.aliases()) {
			if (!alias.isEmpty()) names.add(alias);
		}
		// Scoped classes get one entry per scope alias and name. For example, names "hp" and
		// "health" under aliases "caster" and "target" give four keys, and each overwrites any
		// earlier entry.
		if (EntityScopedPlaceholder.class.isAssignableFrom(clazz)) {
			for (EntityScopedPlaceholder.TargetSource source : EntityScopedPlaceholder.TargetSource.values()) {
				for (String scope : source.getScopeAliases()) {
					for (String name : names) {
						final String key = scope + "." + name;
						this.entries.put(key.toLowerCase(Locale.ROOT), new PlaceholderEntry(this, key, null, clazz, annotation, source));
					}
				}
			}
			return;
		}
		// An entity-scoped placeholder of the same name wins, whichever is registered first.
		for (String name : names) {
			final PlaceholderEntry entry = new PlaceholderEntry(this, name, null, clazz, annotation, null);
			this.entries.putIfAbsent(name.toLowerCase(Locale.ROOT), entry);
			// `unscoped` always takes the newest class, so the last class registered under a bare
			// name is the one `getPlaceholder` returns.
			this.unscoped.put(name.toLowerCase(Locale.ROOT), entry);
		}
	}

	/**
	 * The entry of that name; of a shared name, the one that is not entity-scoped, which the placeholders
	 * that hand on to another (caster.target, trigger, parent...) take.
	 */
	@Override
	public PlaceholderEntry getPlaceholder(String placeholder) {
		if (placeholder == null) return null;
		// An exact unscoped name is tried first. Otherwise the same longest-prefix search as for
		// tokens runs, and its wildcard list is thrown away.
		final PlaceholderEntry unscoped = this.unscoped.get(placeholder.toLowerCase(Locale.ROOT));
		return unscoped != null ? unscoped : this.find(split(placeholder), new ArrayList<>());
	}

	/**
	 * The entry whose name starts the segments, the longest first and, of the same length, the one
	 * with the fewest wildcards; its wildcard indexes are added to the list.
	 */
	private PlaceholderEntry find(List<String> keys, List<Integer> bestWildcards) {
		PlaceholderEntry best = null;
		for (PlaceholderEntry entry : this.entries.values()) {
			// Entries shorter than the current best cannot win, so they are skipped before
			// matching.
			if (best != null && entry.patternLength() < best.patternLength()) continue;
			final List<Integer> wildcards = new ArrayList<>();
			// A longer match always replaces the best. At equal length, a match replaces it only
			// with strictly fewer wildcards, so "skill.fire.cooldown" beats "skill.*.cooldown". A
			// full tie keeps whichever came first in the map's iteration order.
			if (entry.matches(keys, wildcards) && (best == null || entry.patternLength() > best.patternLength() || wildcards.size() < bestWildcards.size())) {
				best = entry;
				bestWildcards.clear();
				bestWildcards.addAll(wildcards);
			}
		}
		return best;
	}

	public Collection<String> getPlaceholderKeys() {
		// A live view of the map's keys, so later registrations show up in it.
		return this.entries.keySet();
	}

	@Override
	public void registerParser(PlaceholderParser parser) {
		if (this.acceptingRegisteredParsers && parser != null) {
			this.parsers.add(parser);
		}
	}

	public void unregisterParser(PlaceholderParser parser) {
		if (parser != null) {
			this.parsers.remove(parser);
		}
	}

	@Override
	public void recheckForPlaceholders() {
		// Iterates a copy because resolved parsers are removed while looping.
		for (PlaceholderParser parser : new ArrayList<>(this.parsers)) {
			parser.reparse();
			if (!parser.hasUnresolved) {
				this.parsers.remove(parser);
			}
		}
	}

	/**
	 * Splits a placeholder's text on the dots outside nested placeholders.
	 */
	private static List<String> split(String inner) {
		final List<String> parts = new ArrayList<>();
		// Counts angle and curly brackets, so dots inside nested placeholders or option blocks do
		// not split. For example, "a.<b.c>.d" gives a, <b.c> and d.
		int depth = 0, braces = 0, start = 0;
		for (int i = 0; i < inner.length(); i++) {
			final char c = inner.charAt(i);
			if (c == '<') depth++;
			else if (c == '>') depth--;
			else if (c == '{') braces++;
			else if (c == '}') braces--;
			else if (c == '.' && depth == 0 && braces == 0) {
				parts.add(inner.substring(start, i));
				start = i + 1;
			}
		}
		// The final part is always added, so empty text gives one empty segment and a trailing dot
		// gives an empty last part.
		parts.add(inner.substring(start));
		return parts;
	}

	/**
	 * Builds the token for a placeholder found in a string (without its angle brackets), or null
	 * if no registered placeholder matches.
	 */
	PlaceholderParserToken<?> createToken(String inner, String token) {
		final List<String> parts = split(inner);
		final List<String> keys = new ArrayList<>(parts.size());
		final List<GenericPlaceholderSegment> segments = new ArrayList<>(parts.size());
		MythicLineConfig config = null;
		for (String part : parts) {
			final int brace = part.indexOf('{');
			// A segment like "name{a=1}" is split into its key and its options. With `brace > 0`,
			// a segment that starts with "{" stays a plain key.
			if (brace > 0 && part.endsWith("}")) {
				final MythicLineConfig segmentConfig = new MythicLineConfigImpl(part);
				keys.add(part.substring(0, brace));
				segments.add(new GenericPlaceholderSegment(part.substring(0, brace), segmentConfig));
				// The first segment with options becomes the config for the whole placeholder.
				if (config == null) config = segmentConfig;
			} else {
				keys.add(part);
				segments.add(new GenericPlaceholderSegment(part, null));
			}
		}

		// Without any option block, the whole inner text is read as the config.
		if (config == null) config = new MythicLineConfigImpl(inner);
		final List<Integer> bestWildcards = new ArrayList<>();
		final PlaceholderEntry best = this.find(keys, bestWildcards);
		if (best == null) {
			return null;
		}

		final Placeholder placeholder = best.create(config, segments, bestWildcards, token);
		if (placeholder == null) {
			return null;
		}
		// Generic placeholders read their own arguments from the segments, so they skip the kind
		// number.
		if (placeholder instanceof GenericPlaceholder<?> generic) {
			return new GenericPlaceholderParserToken(generic);
		}
		// The argument is rebuilt from the keys after the match, with option blocks removed. For
		// example, keys [a, b, foo, bar] matched by a pattern of length 2 give "foo.bar".
		final String arg = String.join(".", keys.subList(best.patternLength(), keys.size()));
		final int kind = kindOf(placeholder);
		// A placeholder of no known kind gives no token, so the parser keeps the text literal and
		// marks it unresolved.
		if (kind == 0) {
			return null;
		}
		return new LegacyPlaceholderParserToken(new PlaceholderParser.FoundPlaceholder(kind, placeholder, arg, token));
	}

	/**
	 * The types are checked in this order and the first match wins, so a placeholder that is both
	 * a `MetaPlaceholder` and an `EntityPlaceholder` gets 2.
	 */
	private static int kindOf(Placeholder placeholder) {
		if (placeholder instanceof MetaTargetPlaceholder) return 6;
		if (placeholder instanceof TargetPlaceholder) return 5;
		if (placeholder instanceof MetaPlaceholder) return 2;
		if (placeholder instanceof EntityPlaceholder) return 3;
		if (placeholder instanceof LocationPlaceholder) return 4;
		if (placeholder instanceof ItemPlaceholder) return 7;
		if (placeholder instanceof WorldPlaceholder) return 8;
		if (placeholder instanceof SpawnerPlaceholder) return 9;
		if (placeholder instanceof GeneralPlaceholder) return 1;
		return 0;
	}
}
