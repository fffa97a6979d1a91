/*
 * Loads one item definition from its config section into fields, turns those fields into Bukkit
 * item stacks, and writes edits back to the same config. The constructor and each later loadItem
 * call read every key, rebuild the enchantment and component lists, and refresh a cached plain
 * stack. setLore, setMaterial and setCustomModelData change a field and save the config at once,
 * but the cached stack shows the change only after buildItemCache or loadItem runs. Every stack
 * comes from one private build step: it applies the factory settings, writes the persistent data
 * tags, then lets each loaded component modify the stack.
 */
package io.lumine.mythic.core.items;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.items.components.AbstractItemAttackRangeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBannerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlockStateComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlocksAttacksComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBreakSoundComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBucketEntityDataComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEnchantableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEquippableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemFoodComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemGliderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemInstrumentComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemJukeboxPlayableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemKineticWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemLodestoneTrackerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemNoteBlockSoundComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemOminousBottleAmplifierComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPiercingWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotDecorationsComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotionComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemRepairableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemToolComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTooltipComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTrimComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseCooldownComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseRemainderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemWeaponComponent;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.constants.ItemKeys;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.Timing;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * An item defined in an Items file: its material, name, lore, model, enchantments and options, and
 * how it looks when dropped. generateItemStack makes stacks of it, tagged with its name, of its
 * Amount times the amount asked for.
 */
public class MythicItem implements Comparable<MythicItem> {

    /**
     * Shared by every item. While it is set, each constructor logs how long loading took; only
     * whether it is non-null is checked, and the object itself is not read here.
     */
    private static Timing.StartupLog constructionTiming;

    @Getter private final Pack pack;
    @Getter private final File file;
    @Getter private final String internalName;
    /**
     * Source of every field: loadItem reads only from it, and the setters save their change into
     * it.
     */
    @Getter private MythicConfig config;

    @Getter private Material material = Material.STONE;
    @Getter @Setter private String displayName;
    private List<String> lore = new ArrayList<>();
    @Getter private int amount = 1;
    @Getter private Integer customModelData;
    @Getter private String itemModel;
    @Getter private String group;
    @Getter private String color;
    @Getter private String skinURL;
    @Getter private String skinOwner;
    @Getter private boolean unbreakable;
    @Getter private boolean hidden;
    /**
     * Boxed, but loadItem stores a boolean from getBoolean, and build compares with Boolean.TRUE,
     * so a null here would count as false.
     */
    @Getter private Boolean preventEnchanting = false;
    @Getter private Boolean preventAnvilWith = false;
    @Getter private Boolean preventCraftingWith = false;
    @Getter private Boolean preventSmithingWith = false;
    /**
     * Insertion-ordered, so enchantments are applied to the stack in the order the config lists
     * them. Levels stay placeholders and are resolved on each build.
     */
    @Getter private final Map<Enchantment, PlaceholderInt> enchantments = new LinkedHashMap<>();
    /**
     * Filled by loadComponents in its fixed call order, which is also the order build applies them
     * in.
     */
    @Getter private final List<AbstractItemComponent> components = new ArrayList<>();

    // Drop appearance
    @Getter private boolean dropLootsplosion;
    /**
     * The Drop values are only read and stored here; build does not use them when making a stack.
     */
    @Getter private boolean dropVFX;
    @Getter private String dropVFXMaterial;
    @Getter private int dropVFXData;
    @Getter private String dropVFXColor;
    @Getter private boolean dropHologram;
    @Getter private boolean dropClientSide;
    @Getter private boolean dropGlow;
    @Getter private String dropGlowColor;
    @Getter private boolean dropBeam;
    @Getter private Chroma dropBeamColor;
    @Getter private String dropBillboarding;
    @Getter private int dropBrightness;

    /**
     * Plain stack built with the item's own Amount and no drop metadata; transient keeps it out of
     * Java serialization.
     */
    private transient ItemStack cachedItem;

    /**
     * Loading runs inside the constructor, so the config must already hold the item's keys. An
     * invalid material is logged, not thrown.
     */
    public MythicItem(Pack pack, File file, String internalName, MythicConfig config) {
        this.pack = pack;
        this.file = file;
        this.internalName = internalName;
        this.config = config;
        final long start = System.nanoTime();
        loadItem();
        // Nanoseconds divided by 1000 gives microseconds, e.g. 2,500,000 ns logs as 2500us. The
        // message still appears only when the INFO debug level is enabled.
        if (constructionTiming != null) {
            MythicLogger.debug(MythicLogger.DebugLevel.INFO, "Item {0} built in {1}us", internalName, (System.nanoTime() - start) / 1000);
        }
    }

    /**
     * A new item in the given file, written with only its material.
     */
    public MythicItem(Pack pack, File file, String internalName) {
        // The config is created and saved to disk before the main constructor reads it back, so
        // the new item loads with the default material.
        this(pack, file, internalName, newConfig(file, internalName));
    }

    /**
     * Writes only Id and saves the file right away, so the entry exists on disk even if nothing
     * else is ever set.
     */
    private static MythicConfig newConfig(File file, String internalName) {
        final MythicConfigImpl config = new MythicConfigImpl(internalName, file);
        config.set("Id", ConfigExecutor.itemDefaultMaterial);
        config.save();
        return config;
    }

    /**
     * Static, so it affects every item constructed until clearConstructionTiming runs.
     */
    public static void setConstructionTiming(Timing.StartupLog timing) {
        constructionTiming = timing;
    }

    public static void clearConstructionTiming() {
        constructionTiming = null;
    }

    /**
     * Reads (again) everything from the config.
     */
    public void loadItem() {
        // Id is checked before Material. For example, a config with only Material: DIAMOND uses
        // DIAMOND, and one with neither key uses the default.
        final String id = config.getString(new String[] { "Id", "Material" }, ConfigExecutor.itemDefaultMaterial);
        final Material matched = Material.matchMaterial(id);
        if (matched == null) {
            MythicLogger.errorItemConfig(this, config, "Invalid material '" + id + "'");
        }
        // On a bad name the default material is matched instead, so the field stays null only if
        // the default itself fails to match.
        this.material = matched == null ? Material.matchMaterial(ConfigExecutor.itemDefaultMaterial) : matched;
        this.displayName = config.getString("Display", null);
        this.lore = config.getStringList("Lore");
        this.amount = config.getInteger("Amount", 1);
        // Model wins over CustomModelData when both are set. With neither, the field is null and
        // build adds no model data.
        this.customModelData = config.isSet("Model") ? Integer.valueOf(config.getInteger("Model", 0))
                : (config.isSet("CustomModelData") ? Integer.valueOf(config.getInteger("CustomModelData", 0)) : null);
        this.itemModel = config.getString("ItemModel", null);
        this.group = config.getString("Group", null);
        this.color = config.getString("Options.Color", null);
        // Options.SkinTexture is tried before the top-level SkinTexture key.
        this.skinURL = config.getString(new String[] { "Options.SkinTexture", "SkinTexture" }, null);
        this.skinOwner = config.getString("Options.Player", null);
        this.unbreakable = config.getBoolean("Options.Unbreakable", false);
        this.hidden = config.getBoolean("Hide", false);
        this.preventEnchanting = config.getBoolean("Options.PreventEnchanting", false);
        this.preventAnvilWith = config.getBoolean("Options.PreventAnvil", false);
        this.preventCraftingWith = config.getBoolean("Options.PreventCrafting", false);
        this.preventSmithingWith = config.getBoolean("Options.PreventSmithing", false);

        // Cleared first so a reload replaces the enchantments instead of adding to those from the
        // last load.
        this.enchantments.clear();
        for (String line : config.getStringList("Enchantments")) {
            // A bad line is logged and skipped; the remaining lines still load.
            if (!addEnchantment(line)) {
                MythicLogger.errorItemConfig(this, config, "Invalid enchantment '" + line + "'");
            }
        }

        this.dropLootsplosion = config.getBoolean("Drop.Lootsplosion", false);
        this.dropVFX = config.getBoolean("Drop.VFX.Enabled", false);
        this.dropVFXMaterial = config.getString("Drop.VFX.Material", null);
        this.dropVFXData = config.getInteger("Drop.VFX.Model", 0);
        this.dropVFXColor = config.getString("Drop.VFX.Color", null);
        this.dropHologram = config.getBoolean("Drop.Hologram", false);
        this.dropClientSide = config.getBoolean("Drop.ClientSide", false);
        this.dropGlow = config.getBoolean("Drop.ItemGlow", false);
        this.dropGlowColor = config.getString("Drop.ItemGlowColor", null);
        this.dropBeam = config.getBoolean("Drop.ItemBeam", false);
        this.dropBeamColor = config.getColor("Drop.ItemBeamColor", null);
        this.dropBillboarding = config.getString("Drop.Billboarding", "VERTICAL");
        this.dropBrightness = config.getInteger("Drop.Brightness", 0);

        // Components are rebuilt from the fresh config before the cache, because build applies
        // them to the cached stack.
        loadComponents();
        buildItemCache();
    }

    /**
     * Creates the item components whose keys the config sets; each reads its own keys.
     */
    private void loadComponents() {
        // Cleared so repeated loadItem calls do not add duplicate components.
        this.components.clear();
        // these read their keys from the item's config
        component(c -> new AbstractItemAttackRangeComponent(this, config), "AttackRange");
        // The section argument c is unused in this first group. The listed keys only decide
        // whether the component is created at all.
        component(c -> new AbstractItemBannerComponent(this, config), "BannerLayers");
        component(c -> new AbstractItemBlockStateComponent(this, config), "BlockStates");
        component(c -> new AbstractItemBreakSoundComponent(this, config), "BreakSound");
        component(c -> new AbstractItemBucketEntityDataComponent(this, config), "BucketEntityData");
        component(c -> new AbstractItemEnchantableComponent(this, config), "Enchantable");
        // Glider takes no config; setting either key is enough to add it.
        component(c -> new AbstractItemGliderComponent(this), "Glider", "Options.Glider");
        component(c -> new AbstractItemInstrumentComponent(this, config), "Instrument", "Options.Instrument");
        component(c -> new AbstractItemJukeboxPlayableComponent(this, config), "JukeboxPlayable", "Options.JukeboxPlayable");
        component(c -> new AbstractItemNoteBlockSoundComponent(this, config), "NoteBlockSound");
        component(c -> new AbstractItemOminousBottleAmplifierComponent(this, config), "OminousBottleAmplifier", "OminousBottle");
        component(c -> new AbstractItemPiercingWeaponComponent(this, config), "PiercingWeapon");
        component(c -> new AbstractItemPotDecorationsComponent(this, config), "PotDecorations");
        component(c -> new AbstractItemPotionComponent(this, config), "Potion", "PotionEffects");
        component(c -> new AbstractItemRepairableComponent(this, config), "Repairable");
        component(c -> new AbstractItemTooltipComponent(this, config), "TooltipStyle");
        component(c -> new AbstractItemTrimComponent(this, config), "Trim", "Options.Trim");
        component(c -> new AbstractItemUseCooldownComponent(this, config), "UseCooldown");
        component(c -> new AbstractItemUseRemainderComponent(this, config), "UseRemainder", "Options.UseRemainder");
        component(c -> new AbstractItemWeaponComponent(this, config), "Weapon");
        // these read their keys from their own section
        component(c -> new AbstractItemBlocksAttacksComponent(this, c), "BlocksAttacks");
        // Built by the bootstrap rather than a constructor. A null result is dropped by
        // component().
        component(c -> getPlugin().getBootstrap().createItemConsumableComponent(this, c), "Consumable");
        component(c -> getPlugin().getBootstrap().createItemDeathProtectionComponent(this, c), "DeathProtection");
        component(c -> new AbstractItemEquippableComponent(this, c), "Equippable");
        component(c -> new AbstractItemFoodComponent(this, c), "Food");
        component(c -> new AbstractItemKineticWeaponComponent(this, c), "KineticWeapon");
        component(c -> new AbstractItemLodestoneTrackerComponent(this, c), "LodestoneTracker", "Options.LodestoneTracker");
        component(c -> new AbstractItemToolComponent(this, c), "Tool");
    }

    /**
     * Adds the component when the config sets one of the keys, handing the factory the section of
     * the first one set; the platform's factories give null for a component it does not have.
     */
    private void component(Function<MythicConfig, AbstractItemComponent> factory, String... keys) {
        // Keys are tried in order and only the first one set counts. For example, with both Trim
        // and Options.Trim set, only the Trim section reaches the factory.
        for (String key : keys) {
            if (config.isSet(key)) {
                final AbstractItemComponent component = factory.apply(config.getNestedConfig(key));
                if (component != null) this.components.add(component);
                // Returns after the first set key even when the factory gave null, so a later
                // alias never gets a second try.
                return;
            }
        }
    }

    /**
     * Adds an enchantment given as "NAME level" (level 1 when left out); false for an unknown name.
     */
    public boolean addEnchantment(String line) {
        if (line == null || line.isBlank()) {
            return false;
        }
        // Either a space or a colon separates name and level, so 'SHARPNESS 5' and 'sharpness:5'
        // both give SHARPNESS at level 5. Anything after the second token is ignored.
        final String[] split = line.trim().split("[ :]");
        // Upper-cased with the root locale so the lookup does not depend on the server's locale.
        final Enchantment enchantment = Enchantment.getByName(split[0].toUpperCase(Locale.ROOT));
        if (enchantment == null) {
            return false;
        }
        // Listing the same enchantment twice keeps the later level, in the position of the first
        // entry.
        this.enchantments.put(enchantment, PlaceholderInt.of(split.length > 1 ? split[1] : "1"));
        return true;
    }

    /**
     * Live list: edits to it change what the next build shows, but they are not saved to the
     * config.
     */
    public List<String> getLoreRaw() {
        return lore;
    }

    /**
     * A copy, so callers cannot change the item's lore through it.
     */
    public List<String> getLore() {
        return new ArrayList<>(lore);
    }

    /**
     * Replaces the list rather than editing it, so a list obtained earlier from getLoreRaw keeps
     * the old lines. Each element goes through String.valueOf, so a null entry becomes the text
     * "null".
     */
    public void setLore(List<?> lore) {
        this.lore = new ArrayList<>();
        for (Object line : lore) {
            this.lore.add(String.valueOf(line));
        }
        // The lore is saved, but the cached stack is not rebuilt here.
        config.setSave("Lore", this.lore);
    }

    /**
     * Sets and saves the material the name matches; false, with nothing changed, when it names
     * none.
     */
    public boolean setMaterial(String material) {
        // Material.matchMaterial normalises the input, and the enum name is what gets saved, e.g.
        // 'diamond_sword' is stored as DIAMOND_SWORD.
        final Material matched = Material.matchMaterial(material);
        if (matched == null) {
            return false;
        }
        this.material = matched;
        config.setSave("Id", matched.name());
        return true;
    }

    public void setCustomModelData(Integer model) {
        this.customModelData = model;
        // Saved under Model, which loadItem reads before CustomModelData, so this value is what a
        // reload picks up.
        config.setSave("Model", model);
    }

    /**
     * Builds the plain stack of the item again (after a change), as shown in menus.
     */
    public void buildItemCache() {
        // Uses the configured Amount and no drop metadata, so placeholder levels resolve without a
        // drop context.
        this.cachedItem = build(amount, null);
    }

    public ItemStack getCachedMenuItem() {
        // Fallback for a null cache; loadItem normally fills it already.
        if (cachedItem == null) {
            buildItemCache();
        }
        // Returns a clone so changes made by the caller do not reach later menu items.
        return cachedItem.clone();
    }

    private ItemStack build(int amount, DropMetadata meta) {
        // Amounts below 1 are raised to 1, e.g. build(0) or build(-4) gives a single item.
        final ItemFactory factory = ItemFactory.of(material).amount(Math.max(1, amount));
        if (displayName != null) {
            factory.name(displayName);
        }
        if (!lore.isEmpty()) {
            factory.lore(lore);
        }
        // Zero or negative model data is treated as unset.
        if (customModelData != null && customModelData > 0) {
            factory.model(customModelData);
        }
        if (itemModel != null) {
            factory.itemModel(itemModel);
        }
        if (color != null) {
            factory.color(color);
        }
        // A texture URL wins over a player owner; the owner is used only when no texture is set.
        if (skinURL != null) {
            factory.skullTexture(skinURL);
        } else if (skinOwner != null) {
            factory.skullOwner(skinOwner);
        }
        // Only switches breakability off; a false option leaves the factory default.
        if (unbreakable) {
            factory.breakable(false);
        }
        for (Map.Entry<Enchantment, PlaceholderInt> entry : enchantments.entrySet()) {
            // Without metadata the placeholder resolves with no context. With metadata, the drop's
            // context can supply the level.
            final int level = meta == null ? entry.getValue().get() : entry.getValue().get(meta);
            factory.enchant(entry.getKey(), level);
        }
        // The internal name is always written, which ties a stack back to this item. Each prevent
        // flag is written as byte 1 only when true and is left absent otherwise.
        factory.pdc(pdc -> {
            pdc.set(ItemKeys.TYPE, PersistentDataType.STRING, internalName);
            if (Boolean.TRUE.equals(preventEnchanting)) pdc.set(ItemKeys.PREVENT_ENCHANTING, PersistentDataType.BYTE, (byte) 1);
            if (Boolean.TRUE.equals(preventAnvilWith)) pdc.set(ItemKeys.PREVENT_REPAIRING_WITH, PersistentDataType.BYTE, (byte) 1);
            if (Boolean.TRUE.equals(preventCraftingWith)) pdc.set(ItemKeys.PREVENT_CRAFTING_WITH, PersistentDataType.BYTE, (byte) 1);
            if (Boolean.TRUE.equals(preventSmithingWith)) pdc.set(ItemKeys.PREVENT_SMITHING_WITH, PersistentDataType.BYTE, (byte) 1);
        });
        // Components work on the platform-neutral stack, so the built Bukkit stack is adapted
        // before they run and adapted back afterwards.
        final AbstractItemStack stack = BukkitAdapter.adapt(factory.build());
        // Each component receives this item and the metadata, which is null for menu and plain
        // stacks.
        for (AbstractItemComponent component : components) {
            component.apply(this, meta, stack);
        }
        return BukkitAdapter.adapt(stack);
    }

    public AbstractItemStack generateItemStack(int amount) {
        // The requested amount multiplies the configured Amount, e.g. Amount 3 and amount 2 build
        // a stack of 6.
        return BukkitAdapter.adapt(build(this.amount * amount, null));
    }

    /**
     * Same as the plain version, but placeholder levels and components can read the drop metadata.
     */
    public AbstractItemStack generateItemStack(DropMetadata meta, int amount) {
        return BukkitAdapter.adapt(build(this.amount * amount, meta));
    }

    public MythicBukkit getPlugin() {
        return MythicBukkit.inst();
    }

    @Override
    public int compareTo(MythicItem other) {
        // Case-sensitive String order, so 'Zed' sorts before 'axe' because upper-case letters come
        // first.
        return internalName.compareTo(other.internalName);
    }

    @Override
    public String toString() {
        return "MythicItem{" + internalName + "}";
    }
}
