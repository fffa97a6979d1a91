/*
 * Counts matching items in a player's inventory or in a container block's inventory and tests the
 * total against an amount range. The constructor resolves the item filter and the amount once when
 * they are static. Otherwise getMatcher and getAmount resolve placeholders on every check and keep
 * parsed results in two concurrent caches keyed by the resolved text. Each of the three check
 * entry points builds a PlaceholderContext, hops to the owning Folia region when needed, and ends
 * in checkInventory. A null matcher or amount, from bad config or an unresolved placeholder, makes
 * the check fail rather than throw.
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
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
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

@MythicCondition(
        author = "Brindle",
        name = "HasItem",
        aliases = {},
        description = "Checks the inventory for this item"
)
public class HasItemCondition extends SkillCondition implements IEntityCondition, ILocationCondition, ISkillMetaCondition {
    // Raw item filter text; a filter that contains placeholders also switches the condition into
    // runtime mode.
    private final PlaceholderString itemFilter;
    private final boolean strict;
    private final boolean vanillaOnly;
    private final boolean inverted;
    // True when matchers must be built per check; in that case the matcher field is never assigned
    // and stays null.
    private final boolean runtime;

    // Keyed by resolved, trimmed text, so repeated checks that resolve to the same value reuse one
    // parsed object. A parse that yields null is not stored by computeIfAbsent, so invalid text is
    // parsed again on each check.
    private final Map<String, AbstractItemMatcher> runtimeMatcherCache = new ConcurrentHashMap<>();
    private final Map<String, RangedInt> runtimeAmountCache = new ConcurrentHashMap<>();

    // Built once in the constructor from the config's type keys; left null in runtime mode, where
    // getMatcher supplies matchers instead.
    @MythicField(
            name = "types",
            aliases = { "types", "type", "t", "material", "mat", "m", "item", "i" },
            description = "A list of materials to check"
    )
    private AbstractItemMatcher matcher;

    @MythicField(
            name = "amount",
            aliases = "a",
            description = "The amount to check for"
    )
    private final PlaceholderString amountPlaceholder;
    // Parsed amount when the placeholder has no dynamic parts, returned by getAmount without
    // touching the cache; null if the amount is dynamic or fails to parse.
    private final RangedInt staticAmount;

    public HasItemCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The default range >0 means that leaving out amount asks for any positive count of
        // matching items.
        this.amountPlaceholder = mlc.getPlaceholderString(new String[] { "amount", "a" }, ">0");
        this.staticAmount = (this.amountPlaceholder != null && this.amountPlaceholder.isStatic())
                ? parseAmount(this.amountPlaceholder.get()) : null;
        this.itemFilter = mlc.getPlaceholderString(
                new String[] { "types", "type", "t", "material", "mat", "m", "item", "i" },
                null, conditionVar);
        this.strict = mlc.getBoolean(new String[] { "strict", "exact", "e" }, false);
        this.vanillaOnly = mlc.getBoolean(new String[] { "vanillaonly", "vanilla" }, false);
        this.inverted = mlc.getBoolean(new String[] { "inverted", "blacklist", "bl" }, false);
        // A filter such as <caster.var.item> is not static and forces runtime mode even without
        // the runtime flag.
        this.runtime = mlc.getBoolean(new String[] { "runtime", "dynamic", "rt" }, false)
                || (this.itemFilter != null && !this.itemFilter.isStatic());

        // Skipped in runtime mode; getMatcher then builds one matcher per resolved filter string.
        if (!this.runtime) {
            this.matcher = getPlugin().getBootstrap().getItemMatcher(mlc, this.conditionVar);
        }
    }

    @Override
    public boolean check(AbstractEntity e) {
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Checking HASITEM Condition...");

        // Only valid entities are players
        if (!e.isPlayer()) return false;

        final AbstractEntity entity = e;
        // The context lets placeholders in the filter or the amount resolve against this entity.
        final PlaceholderContext context = PlaceholderContext.builder().entity(e).build();

        // On Folia the inventory read is moved to the region that owns the player, and join()
        // blocks until that result is back.
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(entity.getBukkitEntity())) {
            return Schedulers.of(entity.getBukkitEntity()).supply(() -> checkPlayerInventory(entity, context)).join();
        }

        return checkPlayerInventory(entity, context);
    }

    @Override
    public boolean check(AbstractLocation l) {
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Checking HASITEM Condition...");

        final Location location = BukkitAdapter.adapt(l);
        final PlaceholderContext context = PlaceholderContext.builder().location(l).build();

        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(location)) {
            Boolean result = Schedulers.of(location).supply(() -> checkContainerInventory(location, context)).join();
            // A null result from the scheduled task counts as false.
            return result != null && result;
        }

        return checkContainerInventory(location, context);
    }

    // Fails for any block whose state is not a Container, such as a plain stone block.
    private boolean checkContainerInventory(Location location, PlaceholderContext context) {
        // Check if it is a container. Only valid locations are containers
        if (location.getBlock().getState() instanceof Container) {
            Container container = (Container) location.getBlock().getState();
            Inventory inventory = container.getInventory();
            return checkInventory(inventory, getMatcher(context), getAmount(context));
        }

        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Location " + location + " is not a container, returning FALSE");

        return false;
    }

    @Override
    public boolean check(SkillMetadata data) {
        // Only valid entities are players
        if (data.getCaster() == null || data.getCaster().getEntity() == null || !data.getCaster().getEntity().isPlayer()) return false;

        // The caster's entity is checked here, not a target; the context carries the skill
        // metadata as well, so placeholders can draw on skill values.
        final AbstractEntity entity = data.getCaster().getEntity();
        final PlaceholderContext context = PlaceholderContext.builder().meta(data).entity(entity).build();

        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(entity.getBukkitEntity())) {
            return Schedulers.of(entity.getBukkitEntity()).supply(() -> checkPlayerInventory(entity, context)).join();
        }

        return checkPlayerInventory(entity, context);
    }

    private boolean checkPlayerInventory(AbstractEntity entity, PlaceholderContext context) {
        Player player = BukkitAdapter.adapt(entity.asPlayer());
        return checkInventory(player.getInventory(), getMatcher(context), getAmount(context));
    }

    // Sums the stack sizes of every non-null matching slot and tests that total against the range.
    // For example, matching stacks of 16 and 5 give 21, which is then tested against the default
    // >0.
    private boolean checkInventory(Inventory inventory, AbstractItemMatcher matcher, RangedInt amount) {
        // Null here means the static matcher was not built or the runtime filter could not be
        // resolved.
        if (matcher == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Matcher is null, something went wrong on load");
            return false;
        }

        if (amount == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Amount could not be resolved, returning FALSE");
            return false;
        }

        int count = 0;

        for (ItemStack item : inventory.getContents()) {
            if (item != null && matcher.matches(BukkitAdapter.adapt(item))) count += item.getAmount();
        }

        return amount.equals(count);
    }

    // Resolution order: the precomputed static amount first, then the placeholder resolved against
    // the context; blank output yields null and fails the check.
    private RangedInt getAmount(PlaceholderContext context) {
        if (this.staticAmount != null) return this.staticAmount;
        if (this.amountPlaceholder == null) return null;

        String resolved = this.amountPlaceholder.get(context);
        if (resolved == null || resolved.trim().isEmpty()) return null;

        // Keys are trimmed, so " 5 " and "5" share one cached RangedInt.
        return this.runtimeAmountCache.computeIfAbsent(resolved.trim(), HasItemCondition::parseAmount);
    }

    // Turns any parse exception into null, so bad amount text fails the check instead of throwing.
    private static RangedInt parseAmount(String value) {
        try {
            return new RangedInt(value);
        } catch (Exception ex) {
            return null;
        }
    }

    // Runtime path: resolve the filter, reject unresolved text, strip surrounding quotes, reject
    // again, then reuse or build a matcher cached under the lower-cased filter.
    private AbstractItemMatcher getMatcher(PlaceholderContext context) {
        if (!this.runtime) return this.matcher;
        if (this.itemFilter == null) return null;

        String resolvedFilter = this.itemFilter.get(context);
        if (isInvalidRuntimeFilter(resolvedFilter)) return null;

        String filter = sanitizeFilter(resolvedFilter);
        // Checked again because stripping the quotes can leave an empty string; a resolved value
        // of two quote characters becomes "".
        if (isInvalidRuntimeFilter(filter)) return null;

        // Lower-casing the key means DIAMOND and diamond share whichever matcher was built first.
        String cacheKey = filter.toLowerCase();
        try {
            return this.runtimeMatcherCache.computeIfAbsent(cacheKey,
                    key -> new BukkitItemMatcher(filter, this.strict, this.vanillaOnly, this.inverted));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static String sanitizeFilter(String filter) {
        String sanitized = filter.trim();
        // Strips exactly one pair of surrounding double quotes, so "diamond_sword" in quotes
        // becomes diamond_sword; a lone quote character is left alone because the length must be
        // at least 2.
        if (sanitized.length() >= 2 && sanitized.startsWith("\"") && sanitized.endsWith("\"")) {
            sanitized = sanitized.substring(1, sanitized.length() - 1).trim();
        }
        return sanitized;
    }

    // Treats null, blank, UNDEFINED, NULL, or any text still holding a < followed later by > as
    // unresolved. For example, a literal <caster.var.item> is rejected, while a>b passes because
    // it contains no <.
    private static boolean isInvalidRuntimeFilter(String filter) {
        if (filter == null) return true;

        String trimmed = filter.trim();
        if (trimmed.isEmpty()) return true;
        if (trimmed.equalsIgnoreCase("UNDEFINED") || trimmed.equalsIgnoreCase("NULL")) return true;

        return trimmed.indexOf('<') >= 0 && trimmed.indexOf('>') > trimmed.indexOf('<');
    }
}
