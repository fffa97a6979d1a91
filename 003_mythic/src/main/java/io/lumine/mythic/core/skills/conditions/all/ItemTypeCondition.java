/*
 * Decides whether an item matches a configured material filter, either for a skill cast's metadata
 * or for a plain entity. When the filter is fixed at load time, one matcher is built in the
 * constructor and reused for every check. When runtime mode is on, each check resolves the filter
 * against a placeholder context, strips quotes and rejects unresolved text. It then fetches or
 * builds a matcher from a cache keyed by the lowercased filter. Any failure on that path, such as
 * no filter, leftover placeholders or a matcher the constructor rejects, makes the check return
 * false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemMatcher;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.adapters.BukkitItemMatcher;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@MythicCondition(author = "Kestrel", name = "itemType", aliases = {}, description = "Tests the item type that triggered the skill")
public class ItemTypeCondition extends SkillCondition implements ISkillMetaCondition, IEntityCondition {

    // Raw filter read from the same keys as the annotated matcher field; null when none of those
    // keys is set, which makes every runtime check fail.
    private final PlaceholderString itemFilter;
    private final boolean strict;
    private final boolean vanillaOnly;
    private final boolean inverted;
    // True when asked for explicitly, or when the filter holds placeholders; in that case matcher
    // stays null and getMatcher builds matchers from resolved strings instead.
    private final boolean runtime;
    // One matcher per distinct resolved filter, shared by all checks of this condition; the
    // concurrent map lets checks on different threads share it, and entries are never removed
    // here.
    private final Map<String, AbstractItemMatcher> runtimeMatcherCache = new ConcurrentHashMap<>();

    @MythicField(
            name = "types",
            aliases = { "types", "type", "t", "material", "mat", "m", "item", "i" },
            description = "A list of materials to check"
    )
    private AbstractItemMatcher matcher;

    public ItemTypeCondition(String line, MythicLineConfig mlc) {
        super(line);

        this.itemFilter = mlc.getPlaceholderString(
                new String[]{"types", "type", "t", "material", "mat", "m", "item", "i"},
                null,
                conditionVar);
        this.strict = mlc.getBoolean(new String[]{"strict", "exact", "e"}, false);
        this.vanillaOnly = mlc.getBoolean(new String[]{"vanillaonly", "vanilla"}, false);
        this.inverted = mlc.getBoolean(new String[]{"inverted", "blacklist", "bl"}, false);
        this.runtime = mlc.getBoolean(new String[]{"runtime", "dynamic", "rt"}, false)
                || (itemFilter != null && !itemFilter.isStatic());

        // The load-time matcher is built only in static mode; getMatcher never reads the field
        // when runtime is true.
        if (!this.runtime) {
            this.matcher = getPlugin().getBootstrap().getItemMatcher(mlc, conditionVar);
        }
    }

    @Override
    public boolean check(SkillMetadata meta) {
        // The context carries the metadata and, when present, the caster's entity, so placeholders
        // can resolve against either.
        AbstractItemMatcher matcher = getMatcher(getMetaContext(meta));
        if (matcher == null) {
            return false;
        }
        return matcher.matches(meta);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        // Only the entity is put into the context here, so the filter can resolve only from that
        // entity.
        AbstractItemMatcher matcher = getMatcher(PlaceholderContext.builder().entity(entity).build());
        if (matcher == null) {
            return false;
        }

        // On Folia, when another region owns the entity, the match runs on the entity's scheduler
        // and join blocks the caller until it finishes.
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(entity.getBukkitEntity())) {
            return Schedulers.of(entity.getBukkitEntity()).supply(() -> matcher.matches(entity)).join();
        }
        return matcher.matches(entity);
    }

    private PlaceholderContext getMetaContext(SkillMetadata meta) {
        PlaceholderContext.Builder builder = PlaceholderContext.builder().meta(meta);
        if (meta.getCaster() != null && meta.getCaster().getEntity() != null) {
            builder.entity(meta.getCaster().getEntity());
        }
        return builder.build();
    }

    private AbstractItemMatcher getMatcher(PlaceholderContext context) {
        if (!runtime) {
            return matcher;
        }
        if (itemFilter == null) {
            return null;
        }

        // Validated before sanitizing to catch null, UNDEFINED or leftover placeholders, and again
        // after, because stripping quotes can leave nothing, e.g. the quoted empty string becomes
        // "".
        String resolvedFilter = itemFilter.get(context);
        if (isInvalidRuntimeFilter(resolvedFilter)) {
            return null;
        }

        String filter = sanitizeFilter(resolvedFilter);
        if (isInvalidRuntimeFilter(filter)) {
            return null;
        }

        // Lowercasing lets "DIAMOND_SWORD" and "diamond_sword" share one matcher; strict,
        // vanillaOnly and inverted are fixed per instance, so they need no place in the key.
        String cacheKey = filter.toLowerCase();
        try {
            return runtimeMatcherCache.computeIfAbsent(cacheKey,
                    key -> new BukkitItemMatcher(filter, strict, vanillaOnly, inverted));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static String sanitizeFilter(String filter) {
        String sanitized = filter.trim();
        // Removes one pair of surrounding double quotes; the length check stops a lone quote
        // counting as both ends, e.g. a quoted stone padded with spaces becomes stone.
        if (sanitized.length() >= 2 && sanitized.startsWith("\"") && sanitized.endsWith("\"")) {
            sanitized = sanitized.substring(1, sanitized.length() - 1).trim();
        }
        return sanitized;
    }

    private static boolean isInvalidRuntimeFilter(String filter) {
        if (filter == null) {
            return true;
        }

        String trimmed = filter.trim();
        if (trimmed.isEmpty()) {
            return true;
        }

        // The literal words UNDEFINED and NULL, in any case, are treated as filters that did not
        // resolve.
        if (trimmed.equalsIgnoreCase("UNDEFINED") || trimmed.equalsIgnoreCase("NULL")) {
            return true;
        }

        // Filters that still contain an unresolved <placeholder> are treated as invalid.
        return trimmed.indexOf('<') >= 0 && trimmed.indexOf('>') > trimmed.indexOf('<');
    }
}
