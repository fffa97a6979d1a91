/*
 * Keeps the registry of configured custom items and the helpers that read item tags. load clears
 * the groups, adds the predefined OTHER group, then loadItems scans every pack's Items folders.
 * Files whose fingerprint is unchanged reuse their cached parsed definitions. Items are built into
 * fresh maps, with template-based entries resolved last. The maps are indexed by group, pack and
 * display name and swapped in, and loadItemGroups then derives groups from itemsByGroup. The
 * lookup, registration and deletion methods work on those same maps, and isMythicItem also
 * rewrites legacy NBT tags into the persistent data container.
 */
package io.lumine.mythic.core.items;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.items.ItemManager;
import io.lumine.mythic.api.items.ItemSupplier;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.clock.TimingsHandler;
import io.lumine.mythic.bukkit.utils.config.properties.types.NodeListProp;
import io.lumine.mythic.bukkit.utils.files.Files;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.config.IOHandler;
import io.lumine.mythic.core.config.IOLoader;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.config.RegistryLoadValidator;
import io.lumine.mythic.core.constants.ItemKeys;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.TemplateUtil;
import io.lumine.mythic.core.utils.Timing;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.CompoundTagBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.text.WordUtils;
import org.bukkit.Material;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ItemExecutor extends ReloadableModule<MythicBukkit> implements ItemManager, Listener {
    private List<File> itemFiles;
    private IOLoader<MythicBukkit> defaultItems;
    private List<IOLoader<MythicBukkit>> itemLoaders;
    /**
     * Keyed by internal node name; loadItems replaces the whole map at the end instead of mutating
     * it, so readers see either the old set or the new one.
     */
    private Map<String, MythicItem> items = Maps.newConcurrentMap();
    /**
     * Keyed by the normalized display name; registerItem drops a name once a second, different
     * item claims it.
     */
    private Map<String, MythicItem> itemDisplayLookup = Maps.newConcurrentMap();
    /**
     * Keys are upper-cased group names, and items with no group are filed under OTHER.
     */
    private Map<String, List<MythicItem>> itemsByGroup = Maps.newConcurrentMap();
    private Map<String, List<MythicItem>> itemsByPack = Maps.newConcurrentMap();
    private Map<String, ItemGroup> groups = Maps.newConcurrentMap();
    /**
     * Keyed by absolute file path and rebuilt on each load from only the files seen, so files that
     * no longer exist drop out of the cache.
     */
    private Map<String, CachedItemFile> itemFileCache = Maps.newConcurrentMap();
    /**
     * Keyed by lower-cased namespace; unload never clears it, so suppliers survive reloads.
     */
    private final Map<String, ItemSupplier> itemSuppliers = new ConcurrentHashMap<>();

    public ItemExecutor(MythicBukkit plugin) {
        super(plugin, false);
    }

    @Override
    public void load(MythicBukkit plugin) {
        // Clearing first matters because loadItemGroups only adds groups missing from the map, and
        // groups from an earlier load would otherwise linger.
        this.groups.clear();
        this.loadPredefinedItemGroups(plugin);
        this.loadItems(plugin);
        // Must run after loadItems, since it derives groups from the freshly assigned
        // itemsByGroup.
        this.loadItemGroups(plugin);
    }

    @Override
    public void unload() {
        // itemFileCache is deliberately kept, so the next load can reuse parsed definitions for
        // unchanged files.
        this.itemFiles = null;
        this.defaultItems = null;
        this.itemLoaders = null;
        this.groups.clear();
        this.items.clear();
        this.itemDisplayLookup.clear();
        this.itemsByGroup.clear();
        this.itemsByPack.clear();
    }

    private void loadItems(final MythicBukkit plugin) {
        MythicLogger.logReloadDetail("加载物品...");
        Timing.StartupLog itemConstructionTiming = Timing.startup("物品构建计时");
        int scannedFiles = 0;
        int scannedNodes = 0;
        int unchangedFiles = 0;

        this.defaultItems = new IOLoader<MythicBukkit>(MythicBukkit.inst(), "ExampleItems.yml", "Items");
        // itemFiles records the files under the default Items folder; the pack loop below does its
        // own scan per pack folder.
        this.itemFiles = IOHandler.getAllFiles(this.defaultItems.getFile().getParent());
        // Everything is built into local maps and assigned to the fields only after the scan, so
        // live lookups keep serving the previous set meanwhile.
        Map<String, MythicItem> nextItems = Maps.newConcurrentMap();
        Map<String, MythicItem> nextDisplayLookup = Maps.newConcurrentMap();
        Map<String, List<MythicItem>> nextItemsByGroup = Maps.newConcurrentMap();
        Map<String, List<MythicItem>> nextItemsByPack = Maps.newConcurrentMap();
        // Maps each id to the file that first reserved it, so a repeated id in a later file is
        // skipped rather than overwriting the first.
        Map<String, File> reservedIds = Maps.newHashMap();
        // These two feed indexUniqueValue when display names are indexed after construction.
        Map<String, File> displaySources = Maps.newHashMap();
        Set<String> ambiguousDisplays = new HashSet<>();
        ArrayList<TemplateUtil.TemplateItem> itemsUsingTemplates = Lists.newArrayList();
        Map<String, CachedItemFile> nextCache = Maps.newConcurrentMap();

        // Construction timing is static on MythicItem, so the finally block clears it even when
        // loading throws.
        MythicItem.setConstructionTiming(itemConstructionTiming);
        try {
            for (Pack pack : plugin.getPackManager().getPacks()) {
                for (File folder : pack.getPackFolders("Items", true)) {
                    List<File> files = Files.getAll(folder.getAbsolutePath(), Lists.newArrayList("yml", "txt"));
                    scannedFiles += files.size();

                    for (File file : files) {
                        String cacheKey = file.getAbsolutePath();
                        CachedItemFile cached = this.itemFileCache.get(cacheKey);
                        Files.FileFingerprint fingerprint = Files.fingerprint(folder, file);
                        // A file is parsed again only when it is new or its fingerprint differs;
                        // e.g. an edited file yields a new fingerprint and is re-read, while an
                        // untouched one adds 1 to unchangedFiles and reuses its definitions.
                        if (cached == null || !fingerprint.equals(cached.fingerprint)) {
                            cached = parseItemFile(folder, file);
                        } else {
                            unchangedFiles++;
                        }

                        // Stored whether fresh or reused, so unchanged files carry over into the
                        // next cache.
                        nextCache.put(cacheKey, cached);
                        // nodeCount is the number of definitions parsed, so nodes that failed to
                        // read in parseItemFile are not counted.
                        scannedNodes += cached.nodeCount;
                        for (ItemDefinition definition : cached.definitions) {
                            // A false result means the id is already taken, and this definition is
                            // skipped.
                            if (!RegistryLoadValidator.reservePrimaryId("item", definition.node, file, reservedIds)) {
                                continue;
                            }
                            try {
                                // Template-based definitions are only collected here, then handed
                                // to TemplateUtil.handleTemplates with nextItems once every file
                                // is read.
                                if (definition.template != null) {
                                    itemsUsingTemplates.add(new TemplateUtil.TemplateItem(file, pack, definition.node, definition.config, definition.template));
                                    continue;
                                }

                                MythicItem mi = new MythicItem(pack, file, definition.node, definition.config);
                                // Only directly built items reach this per-pack counter; template
                                // items return earlier.
                                pack.addItem();
                                nextItems.put(definition.node, mi);
                            } catch (final Error | Exception ex) {
                                MythicLogger.error("Error loading item '" + definition.node + "'. Enable debugging for a stack trace.");
                                if (getPlugin().getConfiguration().getDebugLevel() > 0) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            TemplateUtil.handleTemplates(itemsUsingTemplates, nextItems);
        } finally {
            MythicItem.clearConstructionTiming();
        }

        // Indexing runs after template resolution, so template-built items in nextItems are
        // indexed too.
        for (MythicItem item : nextItems.values()) {
            this.indexItem(item, nextItemsByGroup, nextItemsByPack);
            RegistryLoadValidator.indexUniqueValue("item", "display name", item.getDisplayName(), item, item.getFile(), nextDisplayLookup, displaySources, ambiguousDisplays);
        }
        this.items = nextItems;
        this.itemDisplayLookup = nextDisplayLookup;
        this.itemsByGroup = nextItemsByGroup;
        this.itemsByPack = nextItemsByPack;
        this.itemFileCache = nextCache;

        // With no timings handler the scan counts are simply dropped.
        TimingsHandler timingsHandler = this.getPlugin().getTimingsHandler();
        if (timingsHandler != null) {
            timingsHandler.addReloadFileCount(scannedFiles);
            timingsHandler.addReloadNodeCount(scannedNodes);
            timingsHandler.addReloadUnchangedFileCount(unchangedFiles);
        }
        MythicLogger.logReloadDetail(itemConstructionTiming.groupedSummary("物品构建计时"));
        MythicLogger.logReloadDetail(itemConstructionTiming.groupedTopSummary("物品构建热点", 5));
    }

    /**
     * Reads every top-level node of the file. The Template key is checked first and Templates
     * second, and a null template marks a plain item. A node that throws while being read is
     * logged and left out of the result.
     */
    private CachedItemFile parseItemFile(File folder, File file) {
        MythicConfigImpl fileConfig = new MythicConfigImpl(file);
        ArrayList<ItemDefinition> definitions = new ArrayList<>();
        for (String node : NodeListProp.getNodes(file, "")) {
            try {
                MythicConfig config = fileConfig.getNestedConfig(node);
                String maybeTemplate = config.getString("Template");
                if (maybeTemplate == null) {
                    maybeTemplate = config.getString("Templates");
                }
                definitions.add(new ItemDefinition(node, (MythicConfigImpl) config, maybeTemplate));
            } catch (Exception ex) {
                MythicLogger.error("Error reading item definition '" + node + "'. Enable debugging for a stack trace.");
                MythicLogger.handleMinorError(ex);
            }
        }
        // The fingerprint is taken after parsing and stored so the next load can compare against
        // it.
        return new CachedItemFile(Files.fingerprint(folder, file), definitions, definitions.size());
    }

    /**
     * Holds one file's parsed definitions together with its fingerprint; for an unchanged file the
     * same ItemDefinition objects, configs included, are reused on every reload.
     */
    private static final class CachedItemFile {
        private final Files.FileFingerprint fingerprint;
        private final List<ItemDefinition> definitions;
        private final int nodeCount;

        private CachedItemFile(Files.FileFingerprint fingerprint, List<ItemDefinition> definitions, int nodeCount) {
            this.fingerprint = fingerprint;
            this.definitions = definitions;
            this.nodeCount = nodeCount;
        }
    }

    /**
     * One parsed node: its name, its config section and the template string, or null when the node
     * uses no template.
     */
    private static final class ItemDefinition {
        private final String node;
        private final MythicConfigImpl config;
        private final String template;

        private ItemDefinition(String node, MythicConfigImpl config, String template) {
            this.node = node;
            this.config = config;
            this.template = template;
        }
    }

    private void loadPredefinedItemGroups(final MythicBukkit plugin) {
        // OTHER is the bucket indexItem uses for items without a group, so it is always present
        // after load.
        this.groups.put("OTHER", new ItemGroup("OTHER", "Other", ItemFactory.of(Material.IRON_SWORD)));
    }

    private void loadItemGroups(final MythicBukkit plugin) {
        MythicLogger.logReloadDetail("加载物品分组...");

        // Each group key not already present becomes a group titled with
        // WordUtils.capitalizeFully, e.g. "FIRE STAFFS" becomes "Fire Staffs". Its icon uses the
        // material and custom model data of the first item in its list, and that order follows the
        // unordered iteration of the item map.
        for (Map.Entry<String, List<MythicItem>> entry : this.itemsByGroup.entrySet()) {
            String group = entry.getKey();
            if (!this.groups.containsKey(group) && !entry.getValue().isEmpty()) {
                MythicItem item = entry.getValue().get(0);
                this.groups.put(group, new ItemGroup(group, WordUtils.capitalizeFully(group), ItemFactory.of(item.getMaterial()).model(item.getCustomModelData())));
            }
        }
    }

    @Override
    public Collection<MythicItem> getItems() {
        // An unmodifiable view over the current map; after a reload the field points to a new map,
        // so a view taken earlier still shows the old items.
        return Collections.unmodifiableCollection(this.items.values());
    }

    @Override
    public Collection<String> getItemNames() {
        return Collections.unmodifiableCollection(this.items.keySet());
    }

    public Collection<ItemGroup> getItemGroups() {
        return this.groups.values();
    }

    public Collection<String> getItemGroupNames() {
        return this.groups.keySet();
    }

    @Override
    public Optional<MythicItem> getItem(String name) {
        // Exact, case-sensitive match on the internal name; an unknown name gives an empty
        // Optional.
        return Optional.ofNullable(items.getOrDefault(name, null));
    }

    @Override
    public String getMythicTypeFromItem(final ItemStack item) {
        // Goes through isMythicItem, so reading the type can also rewrite legacy tags on the
        // stack.
        if (!this.isMythicItem(item)) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer().get(ItemKeys.TYPE, PersistentDataType.STRING);
    }

    @Override
    public boolean isMythicItem(final ItemStack item) {
        // A null stack is reported as not a custom item.
        if (item == null) {
            return false;
        }
        // When the legacy MYTHIC_TYPE tag is present, the type and each Prevent flag are copied
        // into the persistent data container and the old NBT keys are removed, so this check
        // changes the stack itself.
        CompoundTag nbt = getPlugin().getVolatileCodeHandler().getItemHandler().getNBTData(item);
        // 将旧版 NBT 标签迁移到 PersistentDataContainer
        if (nbt.containsKey("MYTHIC_TYPE")) {
            String mythicType = nbt.getString("MYTHIC_TYPE");
            // Only the presence of each legacy flag is checked, never its value; PreventAnvil
            // becomes PREVENT_REPAIRING_WITH.
            boolean nbtPreventA = nbt.containsKey("PreventAnvil");
            boolean nbtPreventC = nbt.containsKey("PreventCrafting");
            boolean nbtPreventE = nbt.containsKey("PreventEnchanting");
            boolean nbtPreventS = nbt.containsKey("PreventSmithing");

            CompoundTagBuilder builder = nbt.createBuilder()
                    .remove("MYTHIC_TYPE")
                    .remove("PreventAnvil")
                    .remove("PreventCrafting")
                    .remove("PreventEnchanting")
                    .remove("PreventSmithing");

            getPlugin().getVolatileCodeHandler().getItemHandler().setNBTData(item, builder.build());

            // The meta is read after the NBT write, so the container changes are applied on top of
            // the stripped data before setItemMeta stores them.
            ItemMeta meta = item.getItemMeta();
            PersistentDataContainer pdc = meta.getPersistentDataContainer();

            pdc.set(ItemKeys.TYPE, PersistentDataType.STRING, mythicType);
            if (nbtPreventA) {
                pdc.set(ItemKeys.PREVENT_REPAIRING_WITH, PersistentDataType.BYTE, (byte) 1);
            }
            if (nbtPreventC) {
                pdc.set(ItemKeys.PREVENT_CRAFTING_WITH, PersistentDataType.BYTE, (byte) 1);
            }
            if (nbtPreventE) {
                pdc.set(ItemKeys.PREVENT_ENCHANTING, PersistentDataType.BYTE, (byte) 1);
            }
            if (nbtPreventS) {
                pdc.set(ItemKeys.PREVENT_SMITHING_WITH, PersistentDataType.BYTE, (byte) 1);
            }
            item.setItemMeta(meta);
        }
        // The answer always comes from the container, so a just-migrated stack passes as well.
        return item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(ItemKeys.TYPE);
    }

    @Override
    public void registerItemSupplier(final ItemSupplier supplier) {
        // Namespaces are lower-cased, so a later supplier with the same namespace in any case
        // replaces the earlier one.
        this.itemSuppliers.put(supplier.getNamespace().toLowerCase(), supplier);
    }

    public boolean isMMOItem(final ItemStack item) {
        // These helpers read raw NBT keys, not the persistent data container that isMythicItem
        // migrates to.
        return getPlugin().getVolatileCodeHandler().getItemHandler().getNBTData(item).containsKey("MMOITEMS_ITEM_ID");
    }

    public boolean hasCustomDurability(final ItemStack item) {
        return getPlugin().getVolatileCodeHandler().getItemHandler().getNBTData(item).containsKey("MYTHIC_MAX_CUSTOM_DURABILITY");
    }

    public int getMaxCustomDurability(final ItemStack item) {
        // hasCustomDurability tests for the same key that this reads.
        return getPlugin().getVolatileCodeHandler().getItemHandler().getNBTData(item).getInt("MYTHIC_MAX_CUSTOM_DURABILITY");
    }

    public int getCurrentCustomDurability(final ItemStack item) {
        return getPlugin().getVolatileCodeHandler().getItemHandler().getNBTData(item).getInt("MYTHIC_CURRENT_CUSTOM_DURABILITY");
    }

    public boolean getEnchantingDisabled(final ItemStack item) {
        // These four flag getters test only that the key exists, and a stack without meta reports
        // false.
        return item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(ItemKeys.PREVENT_ENCHANTING);
    }

    public boolean getAnvilDisabled(final ItemStack item) {
        return item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(ItemKeys.PREVENT_REPAIRING_WITH);
    }

    public boolean getCraftingDisabled(final ItemStack item) {
        return item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(ItemKeys.PREVENT_CRAFTING_WITH);
    }

    public boolean getSmithingDisabled(final ItemStack item) {
        return item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(ItemKeys.PREVENT_SMITHING_WITH);
    }

    /**
     * 生成指定内部名称的物品。如果未找到物品，则假定是原版物品。
     *
     * @param name 内部名称或原版 Material 名称。
     */
    public ItemStack getItemStack(final String name) {
        return this.getItemStack(name, 1);
    }

    public ItemStack getItemStack(final String name, final int amount) {
        // Resolves through the plugin's registered item manager, not necessarily this instance. A
        // name such as "diamond_sword" that is not a registered item falls back to
        // Material.valueOf("DIAMOND_SWORD").
        Optional<MythicItem> maybeItem = MythicBukkit.inst().getItemManager().getItem(name);
        if (maybeItem.isPresent()) {
            // generateItemStack builds the platform-neutral stack, which BukkitAdapter turns into
            // a Bukkit ItemStack.
            return BukkitAdapter.adapt(maybeItem.get().generateItemStack(amount));
        } else {
            try {
                // The vanilla fallback yields a stack of the requested amount. An unknown
                // material name returns null instead of throwing.
                return new ItemStack(Material.valueOf(name.toUpperCase()), amount);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    public boolean registerItem(String internalName, MythicItem item) {
        // putIfAbsent keeps the existing item when the name is taken, and nothing else is indexed
        // then.
        if (this.items.putIfAbsent(internalName, item) != null) {
            return false;
        }
        this.indexItem(item, this.itemsByGroup, this.itemsByPack);
        // A free display name is mapped to this item. If a different item already holds it, the
        // entry is removed, so e.g. two items both shown as "Fire Staff" resolve to neither by
        // display name.
        String displayName = RegistryLoadValidator.normalize(item.getDisplayName());
        if (displayName != null && !this.itemDisplayLookup.containsKey(displayName)) {
            this.itemDisplayLookup.put(displayName, item);
        } else if (displayName != null && this.itemDisplayLookup.get(displayName) != item) {
            this.itemDisplayLookup.remove(displayName);
        }
        return true;
    }

    public void deleteItem(MythicItem item) {
        // Removes the item from the registry and every index, then deletes its config node and
        // saves the file.
        MythicLogger.log("Deleting MythicItem: {0}", item.getInternalName());

        this.items.remove(item.getInternalName());
        this.unindexItem(item);
        item.getConfig().deleteNodeAndSave();
    }

    public String getItemAttribute(String input) {
        // Turns an alias into an attribute key: camelCase names up to 1.15, snake_case after, with
        // extra attributes only on newer versions. e.g. "hp" gives "generic.max_health" on newer
        // servers, and unknown input is returned unchanged in its original case.
        if (ServerVersion.isBeforeOrEq(MinecraftVersions.v1_15)) {
            return switch (input.toUpperCase()) {
                case "ATTACK_DAMAGE", "ATTACKDAMAGE", "DAMAGE" -> "generic.attackDamage";
                case "HEALTH", "HP", "MAXHEALTH", "MAX_HEALTH" -> "generic.maxHealth";
                case "MOVEMENTSPEED", "MOVESPEED", "RUN_SPEED", "MOVEMENT_SPEED", "RUNSPEED" -> "generic.movementSpeed";
                case "ATTACK_SPEED", "ATTACKSPEED", "WEAPON_SPEED", "WEAPONSPEED" -> "generic.attackSpeed";
                case "ATTACKKNOCKBACK", "KNOCKBACK", "ATTACK_KNOCKBACK" -> "generic.attackKnockback";
                case "KNOCKBACKRESIST", "KNOCKBACKRESISTANCE", "KNOCKBACK_RESISTANCE" -> "generic.knockbackResistance";
                case "ARMOR" -> "generic.armor";
                case "ARMORTOUGHNESS", "TOUGHNESS", "ARMOR_TOUGHNESS" -> "generic.armorToughness";
                case "LUCK" -> "generic.luck";
                default -> input;
            };
        } else {
            return switch (input.toUpperCase()) {
                case "ATTACK_DAMAGE", "ATTACKDAMAGE", "DAMAGE" -> "generic.attack_damage";
                case "HEALTH", "HP", "MAXHEALTH", "MAX_HEALTH" -> "generic.max_health";
                case "MOVEMENTSPEED", "MOVESPEED", "RUN_SPEED", "MOVEMENT_SPEED", "RUNSPEED" -> "generic.movement_speed";
                case "ATTACK_SPEED", "ATTACKSPEED", "WEAPON_SPEED", "WEAPONSPEED" -> "generic.attack_speed";
                case "ATTACKKNOCKBACK", "KNOCKBACK", "ATTACK_KNOCKBACK" -> "generic.attack_knockback";
                case "KNOCKBACKRESIST", "KNOCKBACKRESISTANCE", "KNOCKBACK_RESISTANCE" -> "generic.knockback_resistance";
                case "ARMOR" -> "generic.armor";
                case "ARMORTOUGHNESS", "TOUGHNESS", "ARMOR_TOUGHNESS" -> "generic.armor_toughness";
                case "LUCK" -> "generic.luck";
                case "MAXABSORPTION", "MAX_ABSORPTION" -> "generic.max_absorption";
                case "SCALE" -> "generic.scale";
                case "STEPHEIGHT", "STEP_HEIGHT" -> "generic.step_height";
                case "JUMPHEIGHT", "JUMP_HEIGHT" -> "generic.jump_height";
                case "BLOCKINTERACTIONRANGE", "BLOCK_INTERACTION_RANGE" -> "player.block_interaction_range";
                case "ENTITYINTERACTIONRANGE", "ENTITY_INTERACTION_RANGE" -> "player.entity_interaction_range";
                case "BLOCKBREAKSPEED", "BLOCK_BREAK_SPEED" -> "player.block_break_speed";
                case "GRAVITY" -> "generic.gravity";
                case "SAFEFALLDISTANCE", "SAFE_FALL_DISTANCE" -> "generic.safe_fall_distance";
                case "FALLDAMAGEMULTIPLIER", "FALL_DAMAGE_MULTIPLIER" -> "generic.fall_damage_multiplier";
                default -> input;
            };
        }
    }

    @Override
    public Collection<MythicItem> filterItems(Collection<MythicItem> items, String filterText) {
        // Case-insensitive substring match on the internal or display name. The given collection
        // is edited in place and returned, so it must be modifiable; e.g. filter "staff" keeps an
        // item named FIRE_STAFF.
        final String filter = filterText.toUpperCase();
        items.removeIf(mi -> {
            boolean remove = true;
            if (mi.getInternalName().toUpperCase().contains(filter)) {
                remove = false;
            } else if (mi.getDisplayName() != null && mi.getDisplayName().toUpperCase().contains(filter)) {
                remove = false;
            }
            return remove;
        });
        return items;
    }

    private void indexItem(MythicItem item, Map<String, List<MythicItem>> itemsByGroup, Map<String, List<MythicItem>> itemsByPack) {
        // Group keys are upper-cased, with null going to OTHER; unindexItem derives the key the
        // same way so removal finds the same list.
        String groupId = item.getGroup() == null ? "OTHER" : item.getGroup().toUpperCase();
        itemsByGroup.computeIfAbsent(groupId, key -> new ArrayList<>()).add(item);
        // Items with no pack appear in the group index only.
        if (item.getPack() != null) {
            itemsByPack.computeIfAbsent(item.getPack().getKey(), key -> new ArrayList<>()).add(item);
        }
    }

    private void unindexItem(MythicItem item) {
        String displayName = RegistryLoadValidator.normalize(item.getDisplayName());
        // The display entry is removed only when it points to this item, so an entry owned by
        // another item survives.
        if (displayName != null && this.itemDisplayLookup.get(displayName) == item) {
            this.itemDisplayLookup.remove(displayName);
        }
        String groupId = item.getGroup() == null ? "OTHER" : item.getGroup().toUpperCase();
        this.removeIndexedItem(this.itemsByGroup, groupId, item);
        if (item.getPack() != null) {
            this.removeIndexedItem(this.itemsByPack, item.getPack().getKey(), item);
        }
    }

    private void removeIndexedItem(Map<String, List<MythicItem>> index, String key, MythicItem item) {
        // A missing key is ignored, and a list left empty is removed so no empty group or pack
        // entry stays behind.
        List<MythicItem> items = index.get(key);
        if (items == null) {
            return;
        }

        items.remove(item);
        if (items.isEmpty()) {
            index.remove(key);
        }
    }
}
