/*
 * Decides whether an entity's main-hand item passes an item filter, either as a plain entity check
 * or for the casting entity of a skill. The constructor picks one of two paths. A filter with no
 * runtime parts gets one matcher, built once from the line config. A dynamic filter is resolved on
 * each check, cleaned, and turned into a matcher that is cached by its lowercased text. Both check
 * methods build a placeholder context, ask getMatcher for a matcher and pass it to checkHolding.
 * checkHolding returns false whenever the matcher, a living target or a held item is missing.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemMatcher;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.adapters.BukkitItemMatcher;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

@MythicCondition(author= "Kestrel", name= "holding", description= "Checks if the target is holding a given material")
public class HoldingCondition extends SkillCondition implements IEntityCondition, ISkillMetaCondition {
	private final PlaceholderString itemFilter;
	private final boolean strict;
	private final boolean vanillaOnly;
	private final boolean inverted;
	private final boolean runtime;
	/**
	 * Shared across threads and keyed by lowercased filter text, so filters that differ only in
	 * case reuse the matcher built from whichever spelling was seen first.
	 */
	private final Map<String, AbstractItemMatcher> runtimeMatcherCache = new ConcurrentHashMap<>();
	@MythicField(name= "types", aliases = { "types", "type", "t", "material", "mat", "m", "item", "i" }, description= "A list of materials to check")
	private AbstractItemMatcher matcher;

	public HoldingCondition(final String line, final MythicLineConfig mlc) {
		super(line);
		this.itemFilter = mlc.getPlaceholderString(new String[] { "types", "type", "t", "material", "mat", "m", "item", "i" }, null, this.conditionVar);
		this.strict = mlc.getBoolean(new String[] { "strict", "exact", "e" }, false);
		this.vanillaOnly = mlc.getBoolean(new String[] { "vanillaonly", "vanilla" }, false);
		this.inverted = mlc.getBoolean(new String[] { "inverted", "blacklist", "bl" }, false);
		// Runtime mode is forced whenever the filter string reports it is not static, so a
		// placeholder in the types option works without also setting runtime=true.
		this.runtime = mlc.getBoolean(new String[] { "runtime", "dynamic", "rt" }, false)
				|| (this.itemFilter != null && !this.itemFilter.isStatic());
		if (!this.runtime) {
			// Only the static path fills matcher; in runtime mode it stays null and getMatcher
			// never reads it.
			this.matcher = this.getPlugin().getBootstrap().getItemMatcher(mlc,  this.conditionVar);
		}
	}

	@Override
	public boolean check(final AbstractEntity target) {
		final AbstractItemMatcher matcher = this.getMatcher(PlaceholderContext.builder().entity(target).build());
		return this.checkHolding(target, matcher);
	}

	@Override
	public boolean check(final SkillMetadata meta) {
		// This variant checks the caster's own entity, not a skill target, and fails when the
		// caster has no entity.
		if (meta.getCaster() == null || meta.getCaster().getEntity() == null) {
			return false;
		}
		final AbstractEntity target = meta.getCaster().getEntity();
		final AbstractItemMatcher matcher = this.getMatcher(PlaceholderContext.builder().meta(meta).entity(target).build());
		return this.checkHolding(target, matcher);
	}

	private boolean checkHolding(final AbstractEntity target, final AbstractItemMatcher matcher) {
		if (matcher == null) {
			MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Matcher is null, something went wrong on load");
			return false;
		}
		if (!target.isLiving()) {
			MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Target is not living entity");
			return false;
		}

		// Get the item the living entity is holding
		final Optional<AbstractItemStack> maybeItem = target.getItemMainHand();
		if (maybeItem.isEmpty()) {
			MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "No item in hand");
			return false;
		}

		// Check if this item matches any materials supplied in the condition
		final AbstractItemStack holding = maybeItem.get();
		return matcher.matches(holding);
	}

	private AbstractItemMatcher getMatcher(final PlaceholderContext context) {
		if (!this.runtime) {
			return this.matcher;
		}
		if (this.itemFilter == null) {
			return null;
		}
		final String resolvedFilter = this.itemFilter.get(context);
		if (resolvedFilter == null || resolvedFilter.isBlank()) {
			return null;
		}
		final String filter = sanitizeFilter(resolvedFilter);
		// A '<' followed later by a '>', as in <caster.var>, is treated as an unresolved
		// placeholder and yields no matcher instead of being parsed as an item name.
		if (containsUnresolvedPlaceholder(filter)) {
			return null;
		}
		final String cacheKey = filter.toLowerCase();
		try {
			// If the constructor throws IllegalArgumentException, computeIfAbsent stores nothing,
			// so the same bad filter is rebuilt and fails again on every check.
			return this.runtimeMatcherCache.computeIfAbsent(cacheKey, key -> new BukkitItemMatcher(filter, this.strict, this.vanillaOnly, this.inverted));
		} catch (final IllegalArgumentException ex) {
			MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Failed to build runtime item matcher for filter: {0}", filter);
		}
		return null;
	}

	private static String sanitizeFilter(final String filter) {
		String sanitized = filter.trim();
		// Strips one pair of surrounding double quotes. For example, '  "iron_sword " ' trims to
		// '"iron_sword "', then is unquoted and trimmed to 'iron_sword'. A lone '"' of length 1 is
		// left as it is.
		if (sanitized.length() >= 2 && sanitized.startsWith("\"") && sanitized.endsWith("\"")) {
			sanitized = sanitized.substring(1, sanitized.length() - 1).trim();
		}
		return sanitized;
	}

	private static boolean containsUnresolvedPlaceholder(final String filter) {
		return filter.indexOf('<') >= 0 && filter.indexOf('>') > filter.indexOf('<');
	}
}
