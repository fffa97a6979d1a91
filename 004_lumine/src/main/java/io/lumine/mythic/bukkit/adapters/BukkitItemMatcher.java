/*
 * Decides whether an item, a skill's item or a dropped item entity fits a filter made of vanilla
 * material names, wildcard patterns, item tags and custom item names. Every constructor sends each
 * filter entry through parse, which sorts it into one of three sets. The matches overloads then
 * test the stack against those sets and return on the first hit. The config constructor also
 * re-runs loading after each plugin reload, so the sets follow the reloaded item definitions.
 */
package io.lumine.mythic.bukkit.adapters;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemMatcher;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Matches an item against vanilla materials, item tags and specific items built from filter
 * strings. Any one hit makes a match; the inverted flag flips the result of the matches
 * methods.
 */
public class BukkitItemMatcher extends AbstractItemMatcher {
    /**
     * Filled by parse and cleared only by loadFromConfig; a hit in any of the three sets ends the
     * match.
     */
    @Getter private final Collection<Material> materials = Sets.newHashSet();
    @Getter private final Collection<AbstractItemStack> specificItems = Sets.newHashSet();
    @Getter private final Collection<Tag<Material>> tags = Sets.newHashSet();

    /**
     * When set, matches(AbstractItemStack) skips the material check for stacks that carry a custom
     * item type, so such stacks can only match through specificItems or tags.
     */
    private boolean strict = false;
    /**
     * Rejects any stack with a custom item type before any set is checked, and the result stays
     * false even when inverted.
     */
    private boolean vanillaOnly = false;
    /**
     * Flips each result: a hit returns false and no hit returns true; stacks rejected by
     * vanillaOnly or of a non-Bukkit type stay false.
     */
    private boolean inverted = false;


    /**
     * Reads the flags once, loads the filter list now, and queues the same load to run after every
     * reload, so custom items built from names are rebuilt from the reloaded definitions.
     */
    public BukkitItemMatcher(MythicLineConfig config, String conditionVar) {
        this.strict = config.getBoolean(new String[] {"strict", "exact", "e"}, false);
        this.vanillaOnly = config.getBoolean(new String[] {"vanillaonly", "vanilla"}, false);
        this.inverted = config.getBoolean(new String[] {"inverted", "blacklist", "bl"}, false);

        loadFromConfig(config,conditionVar);

        MythicBukkit.inst().getClock().queuePostReload(() -> {
            loadFromConfig(config,conditionVar);
        });
    }

    /**
     * The three sets are cleared first so that a reload replaces entries instead of adding
     * duplicates. A missing list leaves the matcher empty, and an empty matcher matches nothing
     * unless inverted.
     */
    private void loadFromConfig(MythicLineConfig config,String conditionVar) {
        materials.clear();
        specificItems.clear();
        tags.clear();

        List<String> list = config.getStringList(new String[] {"types", "type", "t", "material", "mat", "m", "item", "i"}, null, conditionVar);
        if (list != null) {
            for (String line : list) {
                parse(line);
            }
        }
    }

    /**
     * Entries are split on commas only, so any spaces around them stay part of each entry;
     * vanillaOnly and inverted keep their false defaults.
     */
    public BukkitItemMatcher(String filter, boolean strict) {
        this.strict = strict;
        String[] split = filter.split(",");
        for (String line : split) {
            parse(line);
        }
    }

    public BukkitItemMatcher(Collection<String> filter, boolean strict) {
        this.strict = strict;
        for (String line : filter) {
            parse(line);
        }
    }

    public BukkitItemMatcher(String filter, boolean strict, boolean vanillaOnly, boolean inverted) {
        this.strict = strict;
        this.vanillaOnly = vanillaOnly;
        this.inverted = inverted;
        String[] split = filter.split(",");
        for (String line : split) {
            parse(line);
        }
    }

    /**
     * Tries each form in turn and stops at the first that applies: a leading # means an item tag,
     * a * means a wildcard, then comes a vanilla material, then a custom item; an entry that fits
     * none is logged and dropped.
     */
    private void parse(String filter) {
        if (filter.startsWith("#")) {
            // Tag keys are lowercased and given the minecraft namespace when none is present, so
            // #LOGS becomes minecraft:logs.
            String raw = filter.substring(1).toLowerCase(Locale.ROOT);
            if (!raw.contains(":")) {
                raw = "minecraft:" + raw;
            }
            NamespacedKey key = NamespacedKey.fromString(raw);

            Tag<Material> tag = Bukkit.getTag("items", key, Material.class);
            if (tag == null) {
                MythicLogger.error("[ItemType] ItemTag '#" + key + "' does not exist");
            } else {
                tags.add(tag);
            }

            return;
        }

        if (filter.contains("*")) {
            // Each * becomes .* and the whole name must match, ignoring case; for example
            // diamond_* becomes ^diamond_.*$, which adds DIAMOND_SWORD and any custom item whose
            // internal name starts with diamond_.
            String regex = "^" + filter.replace("*", ".*") + "$";
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            for (Material m : Material.values()) {
                // Only materials that exist as items are added, so block-only materials never
                // enter the set.
                if (m.isItem()) {
                    if (pattern.matcher(m.name()).matches()) {
                        materials.add(m);
                    }
                }
            }

            for (MythicItem item : MythicBukkit.inst().getItemManager().getItems()) {
                if (pattern.matcher(item.getInternalName()).matches()) {
                    // Each wildcard hit is stored as a generated stack of one and compared later
                    // with isSimilar.
                    specificItems.add(item.generateItemStack(1));
                }
            }

            return;
        }

        // Any namespace before the first colon is dropped for the material lookup, so
        // minecraft:stone finds STONE, but the full entry is still used for the custom item
        // lookup.
        String name = filter.contains(":") ? filter.substring(filter.indexOf(':') + 1) : filter;

        Material mat = Material.getMaterial(name.toUpperCase(Locale.ROOT));
        if (mat != null) {
            materials.add(mat);
            return;
        }

        AbstractItemStack custom = MythicBukkit.inst().getBootstrap().createItem(filter);
        if (custom != null) {
            specificItems.add(custom);
            return;
        }

        MythicLogger.error("[ItemType] filter “" + filter + "” did not match any material or custom item");
    }

    @Override
    public boolean matches(AbstractItemStack stack) {
        // Only Bukkit-backed stacks can be tested; any other stack never matches, even when
        // inverted.
        if (stack instanceof BukkitItemStack) {
            BukkitItemStack bukkitItemStack = (BukkitItemStack) stack;

            if (vanillaOnly && bukkitItemStack.getMythicItemType().isPresent()) {
                return false;
            }

            // Materials are checked first, then specific items, then tags; the first hit decides
            // the result.
            if (!this.materials.isEmpty() && (!strict || bukkitItemStack.getMythicItemType().isEmpty()) && this.materials.contains(bukkitItemStack.getItemStack().getType())) {
                return !inverted;
            }

            if (!specificItems.isEmpty()) {
                for (AbstractItemStack item : specificItems) {
                    if (item.isSimilar(stack)) {
                        return !inverted;
                    }
                }
            }

            if (!this.tags.isEmpty()) {
                Material material = bukkitItemStack.getItemStack().getType();
                for (Tag<Material> tag : this.tags) {
                    Log.info("[ItemMatcher] Check tag {0}", tag.getKey().toString());
                    if (tag.isTagged(material)) {
                        return !inverted;
                    }
                }
            }

            return inverted;

        } else {
            return false;
        }
    }

    /**
     * Same test for a raw Bukkit stack, but here materials are checked before tags and specific
     * items, and the strict flag is not consulted.
     */
    public boolean matches(ItemStack stack) {
        Material material = stack.getType();
        BukkitItemStack bukkitItemStack = BukkitAdapter.adapt(stack);

        if (vanillaOnly && bukkitItemStack.getMythicItemType().isPresent()) {
            return false;
        }

        if (!materials.isEmpty()) {
            if (materials.contains(material)) {
                return !inverted;
            }
        }

        if (!tags.isEmpty()) {
            for (Tag<Material> tag : tags) {
                if (tag.isTagged(material)) {
                    return !inverted;
                }
            }
        }

        if (!specificItems.isEmpty()) {
            for (AbstractItemStack item : specificItems) {
                if (item.isSimilar(bukkitItemStack)) {
                    return !inverted;
                }
            }
        }

        return inverted;
    }

    @Override
    public boolean matches(SkillMetadata skillMetadata) {
        // An item stored in the skill's metadata takes priority over the equip-item variable; with
        // neither present the result is false regardless of inverted.
        Optional<Object> metaItem = skillMetadata.getMetadata("item");
        if (metaItem.isPresent()) {
            ItemStack itemStack = (ItemStack) metaItem.get();
            return this.matches(BukkitAdapter.adapt(itemStack));
        }

        // Check @Equip-Item if it is present
        if (skillMetadata.getVariables().has("equip-item")) {
            ItemStack itemStack = (ItemStack) skillMetadata.getVariables().get("equip-item").get();
            return this.matches(BukkitAdapter.adapt(itemStack));
        }

        return false;
    }

    @Override
    public boolean matches(AbstractEntity entity) {
        // Only dropped item entities are tested, by their stack; any other entity never matches.
        Entity bukkitEntity = entity.getBukkitEntity();
        if (bukkitEntity instanceof Item) {
            Item item = (Item)bukkitEntity;
            ItemStack itemStack = item.getItemStack();
            return this.matches(BukkitAdapter.adapt(itemStack));
        }

        return false;
    }

}
