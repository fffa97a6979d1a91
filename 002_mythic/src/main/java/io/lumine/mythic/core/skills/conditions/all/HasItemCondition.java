/*
 * Counts how many items matching a filter sit in an inventory and tests that total against an
 * amount range. It uses a player target's inventory, the inventory of a container block at a
 * location, or the caster's inventory when given skill metadata. Each check method builds a
 * placeholder context, gets a matcher from getMatcher and a range from getAmount, and hands both
 * to checkInventory for the count. Fixed filters and amounts are prepared once in the constructor.
 * Placeholder-dependent ones are resolved on each call and cached by their resolved text in
 * concurrent maps, so concurrent checks can share them.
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

@MythicCondition(name = "HasItem", aliases = {}, description = "Checks the inventory for this item", author = "Dana")
public class HasItemCondition extends SkillCondition implements IEntityCondition, ILocationCondition, ISkillMetaCondition {

    // Raw item filter text, read only in runtime mode to build matchers per call.
    private final PlaceholderString itemFilter;
    @MythicField(
            name = "amount",
            aliases = "a",
            description = "The amount to check for"
    )
    private final PlaceholderString amountPlaceholder;
    private final boolean strict;
    private final boolean vanillaOnly;
    private final boolean inverted;
    // Parsed once when the amount text has no placeholders. It is null when the text has
    // placeholders or fails to parse; after a parse failure every call resolves and parses the
    // text again and ends with null.
    private final RangedInt staticAmount;
    // True when the option is set or when the item filter contains placeholders; then the
    // load-time matcher is never built and getMatcher creates one per resolved filter text.
    private final boolean runtime;
    // Keys are the resolved, lowercased filter and the resolved, trimmed amount text. A builder
    // that returns null or throws leaves no entry, so bad input is tried again on later calls.
    private final Map<String, AbstractItemMatcher> runtimeMatcherCache = new ConcurrentHashMap<>();
    private final Map<String, RangedInt> runtimeAmountCache = new ConcurrentHashMap<>();

    @MythicField(
            name = "types",
            aliases = {"types", "type", "t", "material", "mat", "m", "item", "i"},
            description = "A list of materials to check"
    )
    private AbstractItemMatcher matcher;

    public HasItemCondition(String line, MythicLineConfig mlc) {
        super(line);

        this.amountPlaceholder = mlc.getPlaceholderString(new String[] { "amount", "a" }, ">0");
        this.staticAmount = (amountPlaceholder != null && amountPlaceholder.isStatic())
                ? parseAmount(amountPlaceholder.get())
                : null;

        this.itemFilter = mlc.getPlaceholderString(new String[] { "types", "type", "t", "material", "mat", "m", "item", "i" }, null, conditionVar);
        this.strict = mlc.getBoolean(new String[] { "strict", "exact", "e" }, false);
        this.vanillaOnly = mlc.getBoolean(new String[] { "vanillaonly", "vanilla" }, false);
        this.inverted = mlc.getBoolean(new String[] { "inverted", "blacklist", "bl" }, false);
        this.runtime = mlc.getBoolean(new String[] { "runtime", "dynamic", "rt" }, false)
                || (this.itemFilter != null && !this.itemFilter.isStatic());

        if (!this.runtime) {
            // Only static filters get a matcher up front, and it is built from the whole line
            // config rather than from itemFilter. It may be null, which checkInventory turns into
            // false.
            matcher = this.getPlugin().getBootstrap().getItemMatcher(mlc, conditionVar);
        }
    }

    @Override
    public boolean check(AbstractEntity e) {
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Checking HASITEM Condition...");
        if (!e.isPlayer()) return false;

        final Player player = BukkitAdapter.adapt(e.asPlayer());
        final PlaceholderContext context = PlaceholderContext.builder().entity(e).build();
        return checkInventory(player.getInventory(), getMatcher(context), getAmount(context));
    }

    @Override
    public boolean check(AbstractLocation l) {
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Checking HASITEM Condition...");
        final Location location = BukkitAdapter.adapt(l);
        if (!(location.getBlock().getState() instanceof Container container)) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Location " + location + " is not a container, returning FALSE");
            return false;
        }

        final PlaceholderContext context = PlaceholderContext.builder().location(l).build();
        return checkInventory(container.getInventory(), getMatcher(context), getAmount(context));
    }

    @Override
    public boolean check(SkillMetadata data) {
        // Checks the caster's inventory, not a target's, and requires the caster to be a player.
        if (data.getCaster() == null || data.getCaster().getEntity() == null || !data.getCaster().getEntity().isPlayer()) {
            return false;
        }

        final Player player = BukkitAdapter.adapt(data.getCaster().getEntity().asPlayer());
        final PlaceholderContext context = PlaceholderContext.builder().meta(data).entity(data.getCaster().getEntity()).build();
        return checkInventory(player.getInventory(), getMatcher(context), getAmount(context));
    }

    private boolean checkInventory(Inventory inventory, AbstractItemMatcher matcher, RangedInt amount) {
        if (matcher == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Matcher is null, something went wrong on load");
            return false;
        }

        if (amount == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Amount could not be resolved, returning FALSE");
            return false;
        }

        int count = 0;

        // Null slots are skipped, and each matching stack adds its full stack size. Example:
        // matching stacks of 16 and 5 with the default ">0" give a count of 21, which is in range,
        // so the check passes.
        for (ItemStack item : inventory.getContents()) {
            if (item == null) continue;
            if (matcher.matches(BukkitAdapter.adapt(item))) {
                count += item.getAmount();
            }
        }

        // RangedInt tests membership, so the amount can be an exact number or a range expression
        // such as the default ">0".
        return amount.equals(count);
    }

    private RangedInt getAmount(PlaceholderContext context) {
        if (staticAmount != null) {
            return staticAmount;
        }
        if (amountPlaceholder == null) {
            return null;
        }

        String resolvedAmount = amountPlaceholder.get(context);
        if (resolvedAmount == null || resolvedAmount.trim().isEmpty()) {
            return null;
        }

        // ConcurrentHashMap stores nothing when parseAmount returns null, so an unparsable value
        // returns null and the check fails.
        return this.runtimeAmountCache.computeIfAbsent(resolvedAmount.trim(), HasItemCondition::parseAmount);
    }

    // Any failure inside RangedInt parsing becomes null instead of an exception, so callers can
    // treat it as an amount that could not be resolved.
    private static RangedInt parseAmount(String value) {
        try {
            return new RangedInt(value);
        } catch (Exception ex) {
            return null;
        }
    }

    private AbstractItemMatcher getMatcher(PlaceholderContext context) {
        if (!this.runtime) {
            return matcher;
        }
        if (itemFilter == null) {
            return null;
        }

        // The filter is validated both before and after quote stripping, because stripping can
        // leave an empty string or expose a placeholder.
        String resolvedFilter = itemFilter.get(context);
        if (isInvalidRuntimeFilter(resolvedFilter)) {
            return null;
        }
        String filter = sanitizeFilter(resolvedFilter);
        if (isInvalidRuntimeFilter(filter)) {
            return null;
        }

        // Because of lowercasing, filters that differ only in case share one cached matcher, built
        // from whichever spelling arrived first.
        String cacheKey = filter.toLowerCase();
        try {
            // If the constructor throws IllegalArgumentException, no cache entry is made and this
            // call returns null, which fails the condition.
            return this.runtimeMatcherCache.computeIfAbsent(cacheKey, key -> new BukkitItemMatcher(filter, strict, vanillaOnly, inverted));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    // Removes one pair of surrounding double quotes after trimming. Example: '  "DIAMOND" '
    // becomes DIAMOND, while a lone quote of length 1 is kept as it is.
    private static String sanitizeFilter(String filter) {
        String sanitized = filter.trim();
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

        // These literals are treated as placeholders that resolved to nothing.
        if (trimmed.equalsIgnoreCase("UNDEFINED") || trimmed.equalsIgnoreCase("NULL")) {
            return true;
        }

        // A remaining <...> pair means a placeholder was left unresolved
        int openIndex = trimmed.indexOf('<');
        int closeIndex = trimmed.indexOf('>');
        // Example: "<caster.var.item>" has '<' at 0 and '>' at 17, so it is rejected; "a>b<c" has
        // its '<' after its '>' and passes.
        return openIndex >= 0 && closeIndex > openIndex;
    }
}
