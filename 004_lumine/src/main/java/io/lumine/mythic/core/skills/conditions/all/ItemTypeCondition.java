/*
 * Tests an item against a list of material types, either through one matcher built at load time
 * or, in runtime mode, through matchers built from the filter text after placeholders are
 * resolved. Both check entry points pass a placeholder context into getMatcher: the skill-metadata
 * path adds the caster's entity when present, and the entity path uses the entity itself. In
 * runtime mode the resolved text is validated, stripped of enclosing quotes and validated again.
 * It is then used as a lower-cased key into a shared concurrent cache, so each distinct filter
 * builds its matcher once.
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
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@MythicCondition(author = "Ashijin", name="itemType", aliases={}, description="Tests the item type that triggered the skill")
public class ItemTypeCondition
extends SkillCondition
implements ISkillMetaCondition, IEntityCondition
{
    private final PlaceholderString itemFilter;
    private final boolean strict;
    private final boolean vanillaOnly;
    private final boolean inverted;
    private final boolean runtime;

    // Keyed by lower-cased filter text; the stored matcher is built from whichever spelling first
    // reached that key.
    private final Map<String, AbstractItemMatcher> runtimeMatcherCache = new ConcurrentHashMap<>();

    @MythicField(name="types", aliases={"types", "type", "t", "material", "mat", "m", "item", "i"}, description="A list of materials to check")
    private AbstractItemMatcher matcher;

    public ItemTypeCondition(String line, MythicLineConfig mlc) {
        super(line);
        this.itemFilter = mlc.getPlaceholderString(new String[]{"types", "type", "t", "material", "mat", "m", "item", "i"}, null, this.conditionVar);
        this.strict = mlc.getBoolean(new String[]{"strict", "exact", "e"}, false);
        this.vanillaOnly = mlc.getBoolean(new String[]{"vanillaonly", "vanilla"}, false);
        this.inverted = mlc.getBoolean(new String[]{"inverted", "blacklist", "bl"}, false);
        // Runtime mode is forced whenever the filter holds placeholders, since a fixed matcher
        // could not follow their values.
        this.runtime = mlc.getBoolean(new String[]{"runtime", "dynamic", "rt"}, false) || this.itemFilter != null && !this.itemFilter.isStatic();

        // Only the static case builds the matcher up front; in runtime mode the field stays null
        // and getMatcher never reads it.
        if (!runtime) {
            this.matcher = this.getPlugin().getBootstrap().getItemMatcher(mlc, this.conditionVar);
        }
    }

    @Override
    public boolean check(SkillMetadata meta) {
        AbstractItemMatcher matcher = this.getMatcher(this.getMetaContext(meta));
        // A null matcher means there is no usable filter, so the condition fails instead of
        // throwing.
        if (matcher == null) return false;
        return matcher.matches(meta);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        AbstractItemMatcher matcher = this.getMatcher(PlaceholderContext.builder().entity(entity).build());
        if (matcher == null) return false;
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
            return this.matcher;
        }

        if (this.itemFilter == null) {
            return null;
        }

        String resolvedFilter = this.itemFilter.get(context);
        if (isInvalidRuntimeFilter(resolvedFilter)) return null;

        String filter = sanitizeFilter(resolvedFilter);
        // Checked a second time because removing quotes can leave nothing usable, e.g. a resolved
        // value of just two quote marks becomes an empty string.
        if (isInvalidRuntimeFilter(filter)) return null;

        String cacheKey = filter.toLowerCase();
        // If the matcher constructor throws IllegalArgumentException, computeIfAbsent stores
        // nothing, so the same filter is retried on the next check and fails again each time.
        try {
            return this.runtimeMatcherCache.computeIfAbsent(cacheKey,
                    key -> new BukkitItemMatcher(filter, this.strict, this.vanillaOnly, this.inverted));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    // Trims, then removes one pair of enclosing double quotes, so a quoted diamond_sword with
    // trailing spaces becomes diamond_sword. The length test keeps a lone quote from counting as
    // both ends.
    private static String sanitizeFilter(String filter) {
        String sanitized = filter.trim();
        if (sanitized.length() >= 2 && sanitized.startsWith("\"") && sanitized.endsWith("\"")) {
            sanitized = sanitized.substring(1, sanitized.length() - 1).trim();
        }
        return sanitized;
    }

    // Rejects null, blank text, and the words UNDEFINED and NULL in any letter case.
    private static boolean isInvalidRuntimeFilter(String filter) {
        if (filter == null) return true;
        String trimmed = filter.trim();
        if (trimmed.isEmpty()) return true;
        if (trimmed.equalsIgnoreCase("UNDEFINED") || trimmed.equalsIgnoreCase("NULL")) return true;
        // An unresolved placeholder such as <caster.var.x> is not a usable filter
        return trimmed.indexOf('<') >= 0 && trimmed.indexOf('>') > trimmed.indexOf('<');
    }
}
