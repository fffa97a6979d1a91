/*
 * Removes up to a set number of items from a player's inventory or from a container block's
 * inventory. Items are matched either against the item stored in a variable or against an item
 * matcher. A configured variable name takes precedence; otherwise the matcher is built once at
 * load or, in runtime mode, built from the resolved filter text on each cast and cached. Both
 * removal loops walk slots from index 0, and executeRemoval shrinks or destroys each matching
 * stack and reports the stack's old size so the loop can count down what is left.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemMatcher;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemMatcher;
import io.lumine.mythic.bukkit.events.MythicModifiedInventoryEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.variables.MetaVariableMechanic;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.types.ItemVariable;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(author = "Ashijin", name = "takeitem", aliases = {"take", "takeitems", "itemtake"}, description = "Takes an item from the target")
public class TakeItemMechanic extends MetaVariableMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

    // Matcher built from the whole config line at load; it is left null in runtime mode, where
    // getMatcher builds matchers instead.
    private final AbstractItemMatcher item;
    private final PlaceholderString itemFilter;
    private final boolean strict;
    private final boolean vanillaOnly;
    private final boolean inverted;
    private final boolean runtime;
    // Runtime matchers keyed by the lowercased filter; strict, vanillaOnly and inverted are fixed
    // for each mechanic, so the filter alone serves as the key.
    private final Map<String, BukkitItemMatcher> runtimeMatcherCache = new ConcurrentHashMap<>();
    private final PlaceholderInt amount;
    private boolean exact;

    public TakeItemMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        this.itemFilter = mlc.getPlaceholderString(new String[]{"types", "type", "t", "material", "mat", "m", "item", "i"}, (String) null);
        this.amount = mlc.getPlaceholderInteger(new String[]{"amount", "a"}, 1, new String[0]);
        this.strict = mlc.getBoolean(new String[]{"strict", "exact", "e"}, false);
        this.vanillaOnly = mlc.getBoolean(new String[]{"vanillaonly", "vanilla"}, false);
        this.inverted = mlc.getBoolean(new String[]{"inverted", "blacklist", "bl"}, false);
        // Runtime mode is forced when the filter holds placeholders, such as
        // types=<skill.var.item>, since such a filter cannot be turned into one matcher at load.
        this.runtime = mlc.getBoolean(new String[]{"runtime", "dynamic", "rt"}, false)
                || (this.itemFilter != null && !this.itemFilter.isStatic());

        if (runtime) {
            this.item = null;
        } else {
            this.item = this.getPlugin().getBootstrap().getItemMatcher(mlc);
        }

    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Only players are handled as entity targets; any other entity gives INVALID_TARGET.
        if (!target.isPlayer()) {
            return SkillResult.INVALID_TARGET;
        }

        Player player = BukkitAdapter.adapt(target.asPlayer());

        // variableName comes from MetaVariableMechanic; a missing or non-item variable makes
        // removeVariableItem do nothing, yet the cast still reports SUCCESS.
        if (variableName != null) {
            PlaceholderContext context = PlaceholderContext.builder().meta(data).entity(target).build();
            removeVariableItem(context, player.getInventory(), amount.get(data, target));
        } else {
            BukkitItemMatcher matcher = getMatcher(PlaceholderContext.builder().meta(data).entity(target).build());
            if (matcher == null) {
                // If no usable matcher comes from an empty, unresolved or rejected filter, the
                // cast ends with INVALID_CONFIG.
                return SkillResult.INVALID_CONFIG;
            }
            removeItem(data, target, player.getInventory(), matcher, amount.get(data, target));
        }

        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        Location location = BukkitAdapter.adapt(target);
        Block block = location.getBlock();

        // Any block whose state is a Container, such as a chest or hopper, is accepted; here the
        // amount is resolved without an entity.
        if (block.getState() instanceof Container container) {
            if (variableName != null) {
                PlaceholderContext context = PlaceholderContext.builder().meta(data).location(target).build();
                removeVariableItem(context, container.getInventory(), amount.get(data));
            } else {
                BukkitItemMatcher matcher = getMatcher(PlaceholderContext.builder().meta(data).location(target).build());
                if (matcher == null) {
                    return SkillResult.INVALID_CONFIG;
                }
                // No target is passed, so executeRemoval fires no inventory event for containers.
                removeItem(data, null, container.getInventory(), matcher, amount.get(data));
            }
        } else {
            return SkillResult.INVALID_TARGET;
        }

        return SkillResult.SUCCESS;
    }

    // Stops once the requested amount is used up. For amount 5 over matching stacks of 3 and 4,
    // the 3 is destroyed, leaving 2 to take; the 4 becomes 2, and 2 minus 4 clamps to 0, so the
    // loop ends.
    private void removeItem(SkillMetadata data, AbstractEntity target, Inventory inventory, BukkitItemMatcher matcher, int amountToRemove) {
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack inventoryItem = inventory.getItem(i);
            if (inventoryItem != null && matcher.matches(inventoryItem)) {
                int slotAmount = executeRemoval(data, target, inventoryItem, amountToRemove);
                amountToRemove = Math.max(0, amountToRemove - slotAmount);

                if (amountToRemove == 0) {
                    return;
                }
            }
        }
    }

    private void removeVariableItem(PlaceholderContext context, Inventory inventory, int amountToRemove) {
        Variable var = getVariable(context);

        if (!(var instanceof ItemVariable)) {
            return;
        }

        ItemVariable itemVariable = (ItemVariable) var;
        // The template is set to amount 1; isSimilar compares type and meta but ignores stack
        // size, so stacks of any size match.
        ItemStack targetItem = itemVariable.getValueClone().getItemStack();
        targetItem.setAmount(1);
        for (int i = 0; i < inventory.getSize(); i++) {

            ItemStack inventoryItem = inventory.getItem(i);

            if (inventoryItem != null && targetItem.isSimilar(inventoryItem)) {
                int slotAmount = executeRemoval(context.meta(), context.entity(), inventoryItem, amountToRemove);
                amountToRemove = Math.max(0, amountToRemove - slotAmount);

                if (amountToRemove == 0) {
                    return;
                }
            }
        }
    }

    // Returns the slot's size before removal, not the number removed, and callers subtract it and
    // clamp at zero. A stack brought to zero is destroyed through the item handler. Only then, and
    // only for a player target, is the inventory resent and MythicModifiedInventoryEvent fired, so
    // partial takes raise no event.
    private int executeRemoval(PlaceholderMeta data, AbstractEntity target, ItemStack inventoryItem, int amountToRemove) {
        int slotAmount = inventoryItem.getAmount();
        int newAmount = Math.max(0, slotAmount - amountToRemove);

        if (newAmount == 0) {
            this.getPlugin().getVolatileCodeHandler().getItemHandler().destroyItem(inventoryItem);

            if (target != null && target.isPlayer()) {
                AbstractPlayer p = target.asPlayer();
                p.updateInventory();
                Events.call(new MythicModifiedInventoryEvent(data.getCaster(), BukkitAdapter.adapt(p)));
            }
        } else {
            inventoryItem.setAmount(newAmount);
        }

        return slotAmount;
    }

    // Outside runtime mode this gives the load-time matcher, or null if it is not a
    // BukkitItemMatcher. In runtime mode the filter is resolved, checked, stripped of surrounding
    // quotes and checked again before the cache lookup.
    private BukkitItemMatcher getMatcher(PlaceholderContext context) {
        if (!runtime) {
            if (this.item instanceof BukkitItemMatcher bim) {
                return bim;
            }
            return null;
        }

        if (itemFilter == null) {
            return null;
        }

        String resolvedFilter = itemFilter.get(context);
        if (isInvalidRuntimeFilter(resolvedFilter)) {
            return null;
        }

        String filter = sanitizeFilter(resolvedFilter);
        if (isInvalidRuntimeFilter(filter)) {
            return null;
        }

        // Cache runtime matcher to avoid recompiling on every execution
        String cacheKey = filter.toLowerCase();
        try {
            // If the BukkitItemMatcher constructor throws IllegalArgumentException,
            // computeIfAbsent records no entry, so the same filter is tried again on the next cast
            // and again yields null.
            return runtimeMatcherCache.computeIfAbsent(cacheKey,
                    key -> new BukkitItemMatcher(filter, strict, vanillaOnly, inverted));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    // Trims and strips one pair of surrounding double quotes, so "  diamond " becomes diamond;
    // single quotes are kept.
    private static String sanitizeFilter(String filter) {
        String sanitized = filter.trim();

        if (sanitized.length() >= 2 && sanitized.startsWith("\"") && sanitized.endsWith("\"")) {
            sanitized = sanitized.substring(1, sanitized.length() - 1).trim();
        }

        return sanitized;
    }

    // Rejects null, blank, UNDEFINED and NULL in any letter case, and text whose first '>' comes
    // after its first '<'. So <skill.x> is rejected, while a>b<c passes.
    private static boolean isInvalidRuntimeFilter(String filter) {
        if (filter == null) {
            return true;
        }

        String trimmed = filter.trim();
        if (trimmed.isEmpty()) {
            return true;
        }

        if (trimmed.equalsIgnoreCase("UNDEFINED") || trimmed.equalsIgnoreCase("NULL")) {
            return true;
        }

        // Guard against unresolved placeholders like <skill.undefined>.
        return trimmed.indexOf('<') >= 0 && trimmed.indexOf('>') > trimmed.indexOf('<');
    }
}
