/*
 * Counts matching items and tests the total against an amount range. The items come from the
 * entity's inventory for players, from the caster's inventory for skill metadata, or from a
 * container block's inventory for locations. Each check method builds a PlaceholderContext, then
 * getMatcher and getAmount supply checkInventory. Both the matcher and the amount are either fixed
 * at load or resolved per check from placeholders, with results cached per resolved string.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemMatcher;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemMatcher;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@MythicCondition(author = "Marlo", name = "HasItem", aliases = {}, description = "Checks the inventory for this item")
public class HasItemCondition extends SkillCondition implements IEntityCondition, ILocationCondition, ISkillMetaCondition {

    @MythicField(name = "types", aliases = {"types", "type", "t", "material", "mat", "m", "item", "i"}, description = "A list of materials to check")
    private AbstractItemMatcher matcher;
    // Raw item filter text, read only through getMatcher in runtime mode.
    private final PlaceholderString itemFilter;
    private final boolean strict;
    private final boolean vanillaOnly;
    private final boolean inverted;
    // When true the matcher field stays null and matchers are built from the resolved filter on
    // demand.
    private final boolean runtime;
    // Keyed by lower-cased filter text and by trimmed amount text respectively.
    private final Map<String, AbstractItemMatcher> runtimeMatcherCache = new ConcurrentHashMap<>();
    private final Map<String, RangedInt> runtimeAmountCache = new ConcurrentHashMap<>();

    @MythicField(name = "amount", aliases = "a", description = "The amount to check for")
    private final PlaceholderString amountPlaceholder;
    private final RangedInt staticAmount;

    public HasItemCondition(String line, MythicLineConfig mlc) {
        super(line);
        // The default ">0" is used when no amount key is given.
        this.amountPlaceholder = mlc.getPlaceholderString(new String[] {"amount", "a"}, ">0", conditionVar);
        // A static amount is parsed once; if parsing fails this stays null and getAmount re-parses
        // the text on every check.
        this.staticAmount = amountPlaceholder != null && amountPlaceholder.isStatic() ? parseAmount(amountPlaceholder.get()) : null;
        this.itemFilter = mlc.getPlaceholderString(new String [] {"types", "type", "t", "material", "mat", "m", "item", "i"}, null, conditionVar);
        this.strict = mlc.getBoolean(new String[] {"strict", "exact", "e"}, false);
        this.vanillaOnly = mlc.getBoolean(new String[] {"vanillaonly", "vanilla"}, false);
        this.inverted = mlc.getBoolean(new String[] {"inverted", "blacklist", "bl"}, false);
        // A filter containing placeholders forces runtime mode even when the flag is off.
        this.runtime = mlc.getBoolean(new String[] {"runtime", "dynamic", "rt"}, false)
                || (itemFilter != null && !itemFilter.isStatic());

        if (!runtime) {
            // In static mode the bootstrap builds the matcher from the whole config line once.
            matcher = getPlugin().getBootstrap().getItemMatcher(mlc, conditionVar);
        }
    }

    @Override
    public boolean check(AbstractEntity e) {
        MythicLogger.debug(DebugLevel.CONDITION, "Checking HASITEM Condition...");
        // Non-players have no inventory here and fail.
        if(!e.isPlayer()) {
            return false;
        }

        Player player = BukkitAdapter.adapt(e.asPlayer());
        PlaceholderContext context = PlaceholderContext.builder().entity(e).build();
        return checkInventory(player.getInventory(), getMatcher(context), getAmount(context));
    }

    @Override
    public boolean check(AbstractLocation l) {
        MythicLogger.debug(DebugLevel.CONDITION, "Checking HASITEM Condition...");
        Location location = BukkitAdapter.adapt(l);

        // Blocks whose state is not a Container fail with a debug message.
        if (location.getBlock().getState() instanceof Container container) {
            PlaceholderContext context = PlaceholderContext.builder().location(l).build();
            return checkInventory(container.getInventory(), getMatcher(context), getAmount(context));
        }

        MythicLogger.debug(DebugLevel.CONDITION, "Location " + location + " is not a container, returning FALSE");

        return false;
    }

    @Override
    public boolean check(SkillMetadata data) {
        // Any missing link from metadata to caster to player entity fails the check.
        if (data.getCaster() == null) return false;
        if (data.getCaster().getEntity() == null) return false;
        if (!data.getCaster().getEntity().isPlayer())return false;

        Player player = BukkitAdapter.adapt(data.getCaster().getEntity().asPlayer());
        // The context carries both the metadata and the caster so either kind of placeholder
        // resolves.
        PlaceholderContext context = PlaceholderContext.builder().meta(data).entity(data.getCaster().getEntity()).build();
        return checkInventory(player.getInventory(), getMatcher(context), getAmount(context));
    }

    // Sums stack sizes of every non-null matching stack, so stacks of 16 and 5 give a count of 21,
    // which is then tested against the range; an unresolved matcher or amount fails.
    private boolean checkInventory(Inventory inventory, AbstractItemMatcher matcher, RangedInt amount) {
        if (matcher == null) {
            MythicLogger.debug(DebugLevel.CONDITION, "Matcher is null, something went wrong on load");
            return false;
        }

        if (amount == null) {
            MythicLogger.debug(DebugLevel.CONDITION, "Amount could not be resolved, returning FALSE");
            return false;
        }

        int count = 0;
        for (ItemStack item : inventory.getContents()) {
            if (item != null && matcher.matches(BukkitAdapter.adapt(item))) {
                count += item.getAmount();
            }
        }
        return amount.equals(count);
    }

    private RangedInt getAmount(PlaceholderContext context) {
        // A parsed static amount always wins over placeholder resolution.
        if (staticAmount != null) return staticAmount;
        if (amountPlaceholder == null) return null;
        String resolved = amountPlaceholder.get(context);
        // Blank or null resolved text counts as unresolved and the check fails.
        if (resolved == null || resolved.trim().isEmpty()) return null;
        // A parse failure returns null, which computeIfAbsent does not store, so bad text is
        // re-parsed on later checks.
        return runtimeAmountCache.computeIfAbsent(resolved.trim(), HasItemCondition::parseAmount);
    }

    // Any exception from RangedInt becomes null, which checkInventory treats as failure.
    private static RangedInt parseAmount(String value) {
        try {
            return new RangedInt(value);
        } catch (Exception ex) {
            return null;
        }
    }

    private AbstractItemMatcher getMatcher(PlaceholderContext context) {
        if (!runtime) return matcher;
        if (itemFilter == null) return null;
        String resolvedFilter = itemFilter.get(context);
        // Validity is checked both before and after sanitizing, because stripping the quotes from
        // a quoted empty string leaves nothing.
        if (isInvalidRuntimeFilter(resolvedFilter)) return null;
        String filter = sanitizeFilter(resolvedFilter);
        if (isInvalidRuntimeFilter(filter)) return null;
        // Lower-casing means "DIAMOND" and "diamond" share whichever matcher was built first.
        String cacheKey = filter.toLowerCase();
        try {
            return runtimeMatcherCache.computeIfAbsent(cacheKey,
                    k -> new BukkitItemMatcher(filter, strict, vanillaOnly, inverted));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    // Trims, then strips one pair of surrounding double quotes and trims again, turning '
    // "diamond_sword" ' into 'diamond_sword'.
    private static String sanitizeFilter(String filter) {
        String sanitized = filter.trim();
        // The length guard stops a lone quote character from counting as both opening and closing
        // quote.
        if (sanitized.length() >= 2 && sanitized.startsWith("\"") && sanitized.endsWith("\"")) {
            sanitized = sanitized.substring(1, sanitized.length() - 1).trim();
        }
        return sanitized;
    }

    // Filters reading "UNDEFINED" or "NULL" in any case are rejected along with blank text.
    private static boolean isInvalidRuntimeFilter(String filter) {
        if (filter == null) return true;
        String trimmed = filter.trim();
        if (trimmed.isEmpty()) return true;
        if (trimmed.equalsIgnoreCase("UNDEFINED") || trimmed.equalsIgnoreCase("NULL")) return true;
        // an unresolved placeholder such as <caster.var> is left in the text
        return trimmed.indexOf('<') >= 0 && trimmed.indexOf('>') > trimmed.indexOf('<');
    }
}
