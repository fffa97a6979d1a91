/*
 * Moves one matching item stack, or part of it, from a player's inventory into the caster's empty
 * main hand. A cast first picks an item matcher. The matcher is either built once from the line
 * config or built from the resolved filter text and cached by its lower-cased form. The cast then
 * scans the player's inventory slots in random order and takes up to the resolved amount from the
 * first match. The stolen stack gets the configured drop chance, the player's inventory is
 * refreshed, a modified-inventory event is fired, and an optional onSteal skill runs against the
 * victim with the stolen item attached.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemMatcher;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemMatcher;
import io.lumine.mythic.bukkit.events.MythicModifiedInventoryEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMetadataKey;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(author = "Kestrel", name = "stealitem", aliases = {"steal", "stealitems",
        "itemsteal"}, description = "Steals an item from the target and puts it in the mob's hand")
public class StealItemMechanic extends SkillMechanic implements ITargetedEntitySkill {

    private final AbstractItemMatcher item;
    private final PlaceholderString itemFilter;
    private final boolean strict;
    private final boolean vanillaOnly;
    private final boolean inverted;
    private final boolean runtime;
    // Keyed by the sanitized, lower-cased filter, so filters differing only in case share the
    // matcher built from whichever spelling came first.
    private final Map<String, BukkitItemMatcher> runtimeMatcherCache = new ConcurrentHashMap<>();
    private final PlaceholderInt amount;
    private final PlaceholderFloat dropChance;

    @MythicField(name = "onSteal", aliases = "then", version = "5.8", description = "Skill to execute on successfully stealing")
    protected Optional<Skill> onStealSkill = Optional.empty();

    public StealItemMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Casts run only on the main thread, since they read and change inventories and equipment.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        this.amount = mlc.getPlaceholderInteger(new String[]{"amount", "a"}, 1);
        this.dropChance = mlc.getPlaceholderFloat(new String[]{"dropchance", "dc"}, 0f);

        this.itemFilter = mlc.getPlaceholderString(new String[]{"types", "type", "t", "material", "mat", "m", "item", "i"}, null);
        this.strict = mlc.getBoolean(new String[]{"strict", "exact", "e"}, false);
        this.vanillaOnly = mlc.getBoolean(new String[]{"vanillaonly", "vanilla"}, false);
        this.inverted = mlc.getBoolean(new String[]{"inverted", "blacklist", "bl"}, false);
        // Runtime mode is forced whenever the filter holds placeholders, because a filter that
        // changes per cast cannot be matched once at load.
        this.runtime = mlc.getBoolean(new String[]{"runtime", "dynamic", "rt"}, false) || (this.itemFilter != null && !this.itemFilter.isStatic());

        if (this.runtime)
            this.item = null;
        else
            this.item = getPlugin().getBootstrap().getItemMatcher(mlc);

        String onStealSkillName = mlc.getString(new String[]{"onstealskill", "onsteal", "then"});
        // The onSteal skill name is read now but looked up in the manager's second pass, after
        // construction; until then, and whenever no name is set, the optional stays empty.
        this.getManager().queueSecondPass(() -> {
            if (onStealSkillName != null) {
                this.onStealSkill = this.getManager().getSkill(file, this, onStealSkillName);
            }
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

        // A null matcher means no usable filter, which the cast reports as INVALID_CONFIG before
        // touching any inventory.
        BukkitItemMatcher matcher = this.getMatcher(PlaceholderContext.builder().meta(data).entity(target).build());
        if (matcher == null) return SkillResult.INVALID_CONFIG;

        Player player = BukkitAdapter.adapt(target.asPlayer());

        AbstractEntity casterEntity = data.getCaster().getEntity();
        Entity entity = casterEntity.getBukkitEntity();
        // The caster must be a living entity with equipment; otherwise the cast reports
        // INVALID_CONFIG.
        if (entity instanceof LivingEntity mob) {
            if (!mob.getEquipment().getItemInMainHand().getType().isAir()) {
                MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Steal CCCC");
                return SkillResult.CONDITION_FAILED; // Prevents overwriting gear
            }
            Inventory targetInventory = player.getInventory();
            ItemStack stolenItem = stealItem(data, target, targetInventory, matcher, this.amount.get(data, target));
            // A null result, meaning no matching slot, still ends in SUCCESS and only logs that
            // nothing was found.
            if (stolenItem != null) {
                MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Stole item {0}", stolenItem.toString());
                mob.getEquipment().setItemInMainHand(stolenItem);
                mob.getEquipment().setItemInMainHandDropChance(this.dropChance.get(data, target));
                if (this.onStealSkill.isPresent()) {
                    // The follow-up skill gets a deep copy whose entity targets are replaced by
                    // just the victim, with the stolen stack exposed as item metadata, so the
                    // original cast data is left as it was.
                    SkillMetadata stealData = data.deepClone();
                    stealData.getEntityTargets().clear();
                    stealData.setEntityTarget(target);
                    stealData.setMetadata(PlaceholderMetadataKey.ITEM_STACK, stolenItem);
                    this.onStealSkill.get().execute(stealData);
                }
            } else {
                MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "No stolen it em found");
            }
        } else {
            return SkillResult.INVALID_CONFIG;
        }
        return SkillResult.SUCCESS;
    }

    private ItemStack stealItem(SkillMetadata data, AbstractEntity target, Inventory inventory, BukkitItemMatcher matcher, int amountToSteal) {
        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "doing steal");
        // Shuffle indices to randomize stealing
        List<Integer> slots = IntStream.range(0, inventory.getSize()).boxed().collect(Collectors.toList());
        Collections.shuffle(slots);

        // Only the first non-null matching slot in the shuffled order is taken from; later matches
        // are never touched, even if the amount is not met.
        for (int i : slots) {
            ItemStack inventoryItem = inventory.getItem(i);
            if (inventoryItem == null) {
                MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Slot {0} is null", i);
                continue;
            }
            if (!matcher.matches(inventoryItem)) {
                MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "{0} not match", inventoryItem.toString());
                continue;
            }

            int slotAmount = inventoryItem.getAmount();
            // At most one slot's worth is taken. With a stack of 10 and an amount of 3, the clone
            // gets 3 and the slot keeps 7. With a stack of 2, the clone gets 2 and the slot is
            // emptied.
            int stolenAmount = Math.min(slotAmount, amountToSteal);

            // The returned stack is a clone, so it stays separate from the slot whose amount is
            // reduced below.
            ItemStack stolenItem = inventoryItem.clone();
            stolenItem.setAmount(stolenAmount);

            int newAmount = slotAmount - stolenAmount;
            if (newAmount <= 0) {
                inventory.setItem(i, null);
            } else {
                inventoryItem.setAmount(newAmount);
            }

            // The player is resynced and the event fired only for player targets, after the
            // inventory has changed.
            if (target != null && target.isPlayer()) {
                AbstractPlayer player = target.asPlayer();
                player.updateInventory();
                Events.call(new MythicModifiedInventoryEvent(data.getCaster(), BukkitAdapter.adapt(player)));
            }
            return stolenItem;
        }

        return null;
    }

    private BukkitItemMatcher getMatcher(PlaceholderContext context) {
        if (!this.runtime) {
            // In static mode the loaded matcher is used only if it is the Bukkit implementation;
            // anything else gives null.
            if (this.item instanceof BukkitItemMatcher bukkitItemMatcher) {
                return bukkitItemMatcher;
            }
            return null;
        }
        if (this.itemFilter == null) return null;
        String resolvedFilter = this.itemFilter.get(context);
        // Checked both before and after sanitizing, since stripping quotes can leave an empty or
        // rejected string, e.g. a pair of quotes around spaces.
        if (isInvalidRuntimeFilter(resolvedFilter)) {
            return null;
        }

        String filter = sanitizeFilter(resolvedFilter);
        if (isInvalidRuntimeFilter(filter)) {
            return null;
        }

        String cacheKey = filter.toLowerCase();
        // If building the matcher throws IllegalArgumentException, computeIfAbsent stores nothing
        // and the cast gets null, so the same filter is rebuilt and rejected on each cast.
        try {
            return this.runtimeMatcherCache.computeIfAbsent(cacheKey, key -> new BukkitItemMatcher(filter, this.strict, this.vanillaOnly, this.inverted));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static String sanitizeFilter(String filter) {
        String sanitized = filter.trim();
        // Strips one pair of enclosing double quotes and the spaces inside them; a lone quote at
        // only one end is kept.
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
        // UNDEFINED and NULL are rejected in any letter case.
        if (trimmed.equalsIgnoreCase("UNDEFINED") || trimmed.equalsIgnoreCase("NULL")) {
            return true;
        }
        // Text with a '<' followed later by a '>' is treated as an unresolved placeholder:
        // "<caster.name>" is rejected, while "a>b<c" passes because its '>' comes first.
        return trimmed.indexOf('<') >= 0 && trimmed.indexOf('>') > trimmed.indexOf('<');
    }
}
