/*
 * Adapts the Bukkit server to the platform-neutral ServerInterface by answering lookups of
 * players, worlds, entities, biomes, blocks and items with Bukkit calls, then wrapping the results
 * through BukkitAdapter or the Bukkit adapter classes. load creates the entity lookup, binds three
 * listeners and loads a Paper or Spigot platform bridge by reflection. Item wrapping on 1.20.5 and
 * later, and the consumable, death-protection and teleport factories, all delegate to that bridge,
 * so they rely on load having assigned it. initialize fills the EntityType-to-MythicEntityType map
 * and seeds default entity values. Entity, living-entity and player queries read the world
 * directly on the primary thread and go through the volatile world handler on any other thread.
 */
package io.lumine.mythic.bukkit;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractBiome;
import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractBlockMatcher;
import io.lumine.mythic.api.adapters.AbstractBossBar;
import io.lumine.mythic.api.adapters.AbstractEnchantment;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractFirework;
import io.lumine.mythic.api.adapters.AbstractItemMatcher;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractPotionEffect;
import io.lumine.mythic.api.adapters.AbstractTeleportData;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.adapters.ServerInterface;
import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDeathProtectionComponent;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.api.mobs.entities.MythicEntityType;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.bukkit.adapters.BukkitBlockMatcher;
import io.lumine.mythic.bukkit.adapters.BukkitEnchantment;
import io.lumine.mythic.bukkit.adapters.BukkitFirework;
import io.lumine.mythic.bukkit.adapters.BukkitItemMatcher;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.adapters.BukkitPotionEffect;
import io.lumine.mythic.bukkit.adapters.BukkitWorld;
import io.lumine.mythic.bukkit.adapters.attributes.BukkitAttributable;
import io.lumine.mythic.bukkit.adapters.bossbars.AdventureBossBar;
import io.lumine.mythic.bukkit.adapters.item.NbtBukkitItemStack;
import io.lumine.mythic.bukkit.entities.BukkitBabyPigZombie;
import io.lumine.mythic.bukkit.entities.BukkitBabyPigZombieVillager;
import io.lumine.mythic.bukkit.entities.BukkitBabyPiglin;
import io.lumine.mythic.bukkit.entities.BukkitBabyZombie;
import io.lumine.mythic.bukkit.entities.BukkitBabyZombieVillager;
import io.lumine.mythic.bukkit.entities.BukkitPigZombie;
import io.lumine.mythic.bukkit.entities.BukkitPigZombieVillager;
import io.lumine.mythic.bukkit.events.MythicMobDespawnEvent;
import io.lumine.mythic.bukkit.listeners.ChunkListeners;
import io.lumine.mythic.bukkit.listeners.EggListeners;
import io.lumine.mythic.bukkit.listeners.MobListeners;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.drops.DropMetadataImpl;
import io.lumine.mythic.core.drops.InvalidDrop;
import io.lumine.mythic.core.drops.droppables.CustomDrop;
import io.lumine.mythic.core.drops.droppables.DropTableDrop;
import io.lumine.mythic.core.drops.droppables.VanillaItemDrop;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.items.RandomTableItem;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BukkitBootstrap extends ReloadableModule<MythicBukkit> implements ServerInterface {

    /**
     * Assigned only inside load's reflective block, so any method that delegates to it needs load
     * to have finished that block without an exception.
     */
    private BukkitPlatformBridge platformBridge;
    private BukkitEntityLookup entityLookup;
    private MobListeners mobListeners;
    private ChunkListeners chunkListeners;
    private EggListeners eggListeners;
    /**
     * Built in initialize and read by getMythicEntityType(EntityType), so lookups through it need
     * initialize to have run first.
     */
    private Map<EntityType, MythicEntityType> typeMap;

    public BukkitBootstrap(MythicBukkit plugin) {
        super(plugin);
    }

    @Override
    public void load(MythicBukkit plugin) {
        this.entityLookup = new BukkitEntityLookup(plugin);
        // Each listener is stored in its own field as well as passed to bind.
        bind(mobListeners = new MobListeners(plugin));
        bind(chunkListeners = new ChunkListeners(plugin));
        bind(eggListeners = new EggListeners(plugin));

        // Pick the platform bridge implementation matching the running server
        try {
            // The bridge class is looked up by name, so only the implementation for the detected
            // server type is loaded. Either class must offer a public constructor that takes a
            // BukkitBootstrap. Because both Exception and Error are caught, a missing or
            // incompatible class is printed and load returns with platformBridge still unassigned.
            if (ServerVersion.isPaper()) {
                Class<?> clazz = Class.forName("io.lumine.mythic.paper.PaperPlatformBridge");
                this.platformBridge = (BukkitPlatformBridge) clazz.getConstructor(BukkitBootstrap.class).newInstance(this);
            } else {
                Class<?> clazz = Class.forName("io.lumine.mythic.spigot.SpigotPlatformBridge");
                this.platformBridge = (BukkitPlatformBridge) clazz.getConstructor(BukkitBootstrap.class).newInstance(this);
            }
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void initialize() {
        // EnumMap keyed by Bukkit EntityType. A type is stored only when MythicEntityType.get
        // finds a match for the enum's string name, so unmatched types are simply absent.
        this.typeMap = Maps.newEnumMap(EntityType.class);
        for (EntityType type : EntityType.values()) {
            MythicEntityType mythicType = MythicEntityType.get(type.toString());
            if (mythicType != null) {
                typeMap.put(type, mythicType);
            }
        }
        // From 1.20.4 on, defaults come from the server's own default attributes, read through the
        // volatile entity handler. This covers each mapped type except UNKNOWN, and only types
        // that report default attributes. Older servers instead defer initializeMagicEntityValues
        // by one tick.
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_4)) {
            // Set up the default MC values
            typeMap.forEach((entityType, mythicType) -> {
                // This return only leaves the lambda, so UNKNOWN is skipped and the loop goes on
                // with the next entry.
                if (entityType == EntityType.UNKNOWN) return;
                if (getPlugin().getVolatileCodeHandler().getEntityHandler().hasDefaultAttributes(entityType)) {
                    BukkitAttributable attributable = getPlugin().getVolatileCodeHandler().getEntityHandler().getDefaultAttributes(entityType);
                    mythicType.initializeDefaultValues(attributable);
                }
            });
        } else {
            Schedulers.sync().runLater(this::initializeMagicEntityValues, 1);
        }
    }

    @Override
    public void unload() {

    }

    /**
     * A null stack gives null. From 1.20.5 the platform bridge wraps the stack; earlier versions
     * wrap it in NbtBukkitItemStack.
     */
    public BukkitItemStack wrapItem(ItemStack item) {
        if (item == null) return null;
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
            return platformBridge.wrapItem(item);
        }
        return new NbtBukkitItemStack(item);
    }

    @Override
    public List<AbstractWorld> getWorlds() {
        // Each call builds a fresh list of new BukkitWorld wrappers, one per loaded world.
        List<AbstractWorld> wl = new ArrayList<AbstractWorld>();
        for (World w : this.plugin.getServer().getWorlds()) {
            wl.add(new BukkitWorld(w));
        }
        return wl;
    }

    @Override
    public void dispatchCommand(String command) {
        // The command runs as the console sender inside the task passed to Schedulers.ensureSync
        // rather than being dispatched directly.
        Schedulers.ensureSync(() -> {
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
        });
    }

    @Override
    public AbstractPlayer getPlayer(UUID uuid) {
        Player player = this.plugin.getServer().getPlayer(uuid);
        if (player == null) return null;
        return BukkitAdapter.adapt(player);
    }

    @Override
    public AbstractPlayer getPlayer(String name) {
        // getPlayerExact matches the whole name only, so a partial name yields null rather than
        // the nearest player.
        Player player = this.plugin.getServer().getPlayerExact(name);
        if (player == null) return null;
        return BukkitAdapter.adapt(player);
    }

    @Override
    public MythicEntityType getMythicEntityType(EntityType type) {
        // Returns null for a type with no Mythic counterpart.
        return this.typeMap.get(type);
    }

    @Override
    public AbstractEntity getEntity(UUID uuid) {
        return entityLookup.getEntity(uuid);
    }

    @Override
    public Collection<AbstractEntity> getEntities(AbstractWorld world) {
        // On the primary thread the Bukkit world is read directly and each entity is adapted into
        // a new list. Calls from other threads are answered by the volatile world handler instead.
        if (Bukkit.isPrimaryThread()) {
            Collection<AbstractEntity> ret = Lists.newArrayList();
            World bukkitWorld = BukkitAdapter.adapt(world);
            for (Entity entity : bukkitWorld.getEntities()) {
                ret.add(BukkitAdapter.adapt(entity));
            }
            return ret;
        }
        return getPlugin().getVolatileCodeHandler().getWorldHandler().getEntities(world);
    }

    @Override
    public Collection<AbstractEntity> getLivingEntities(AbstractWorld world) {
        if (Bukkit.isPrimaryThread()) {
            Collection<AbstractEntity> ret = Lists.newArrayList();
            World bukkitWorld = BukkitAdapter.adapt(world);
            for (LivingEntity entity : bukkitWorld.getLivingEntities()) {
                ret.add(BukkitAdapter.adapt(entity));
            }
            return ret;
        }
        return getPlugin().getVolatileCodeHandler().getWorldHandler().getLivingEntities(world);
    }

    @Override
    public Collection<AbstractPlayer> getPlayers(AbstractWorld world) {
        if (Bukkit.isPrimaryThread()) {
            Collection<AbstractPlayer> ret = Lists.newArrayList();
            World bukkitWorld = BukkitAdapter.adapt(world);
            for (Player entity : bukkitWorld.getPlayers()) {
                ret.add(BukkitAdapter.adapt(entity));
            }
            return ret;
        }
        return getPlugin().getVolatileCodeHandler().getWorldHandler().getPlayers(world);
    }

    @Override
    public Collection<AbstractEntity> getEntities(Collection<UUID> uuids) {
        // Bulk lookup goes through the same BukkitEntityLookup as getEntity(UUID).
        return entityLookup.getEntities(uuids);
    }

    @Override
    public AbstractWorld getWorld(UUID uuid) {
        World world = this.plugin.getServer().getWorld(uuid);
        if (world == null) return null;
        return BukkitAdapter.adapt(world);
    }

    @Override
    public AbstractWorld getWorld(String name) {
        World world = this.plugin.getServer().getWorld(name);
        if (world == null) return null;
        return new BukkitWorld(world);
    }

    @Override
    public AbstractBiome getBiome(String biome) {
        // An empty Optional from the world handler becomes null for callers.
        return getPlugin().getVolatileCodeHandler().getWorldHandler().getBiome(biome).orElse(null);
    }

    @Override
    public AbstractBiome getBiome(AbstractLocation location) {
        return getPlugin().getVolatileCodeHandler().getWorldHandler().getBiome(location);
    }

    @Override
    public Collection<AbstractBiome> getBiomes(String biomeSearch) {
        List<AbstractBiome> biomes = Lists.newArrayList();
        // A bare name is put into the vanilla namespace, so "plains" becomes "minecraft:plains". A
        // search such as "terralith:x" or "*forest" passes through unchanged. Every known biome is
        // then tested with matches, and the list may come back empty.
        if (!biomeSearch.contains(":") && !biomeSearch.startsWith("*")) {
            biomeSearch = "minecraft:" + biomeSearch;
        }
        for (AbstractBiome biome : getPlugin().getVolatileCodeHandler().getWorldHandler().getBiomes()) {
            if (biome.matches(biomeSearch)) {
                biomes.add(biome);
            }
        }
        return biomes;
    }

    @Override
    public AbstractBlock getBlock(String name) {
        String nameUpper = name.toUpperCase(Locale.ROOT);
        // The prefix test runs on an upper-cased copy, so it ignores case. The id is read from
        // after the ninth character, which skips the eight-letter prefix and one separator:
        // "mmoitems:12" gives id 12. A non-numeric rest throws NumberFormatException, because this
        // runs outside the try block.
        if (nameUpper.startsWith("MMOITEMS")) {
            // With no MMOItems support an InvalidBlock is returned rather than null.
            if (getPlugin().getCompatibility().getMMOItems().isEmpty()) {
                return new AbstractBlock.InvalidBlock();
            } else {
                String type = name.substring(9);
                int id = Integer.parseInt(type);
                return getPlugin().getCompatibility().getMMOItems().get().getCustomMMOBlock(id);
            }
        }
        try {
            // The name is lower-cased and parsed as Bukkit block data. On failure, a Crucible
            // custom block is returned only when Crucible support is present and the item manager
            // knows the name; every other failure gives InvalidBlock.
            BlockData blockData = Bukkit.createBlockData(name.toLowerCase());
            return new BukkitBlock(blockData);
        } catch (Exception | Error e) {
            if (getPlugin().getCompatibility().getCrucible().isPresent()) {
                if (getPlugin().getItemManager().getItem(name).isPresent()) {
                    return getPlugin().getCompatibility().getCrucible().get().getCustomBlock(name);
                }
            }
            return new AbstractBlock.InvalidBlock();
        }
    }

    @Override
    public AbstractBlock getBlock(AbstractLocation location) {
        // Copies the block data present at the location when called; later changes to the world
        // are not reflected.
        return new BukkitBlock(BukkitAdapter.adapt(location).getBlock().getBlockData());
    }

    @Override
    public AbstractBlockMatcher getBlockMatcher(String name) {
        return new BukkitBlockMatcher(name);
    }

    @Override
    public AbstractBlockMatcher getBlockMatcher(Collection<String> name) {
        return new BukkitBlockMatcher(name);
    }

    @Override
    public List<AbstractPlayer> getOnlinePlayers() {
        List<AbstractPlayer> pl = new ArrayList<AbstractPlayer>();
        for (Player p : this.plugin.getServer().getOnlinePlayers()) {
            pl.add(BukkitAdapter.adapt(p));
        }
        return pl;
    }

    @Override
    public int getOnlinePlayerCount() {
        return this.plugin.getServer().getOnlinePlayers().size();
    }

    @Override
    public AbstractLocation newLocation(AbstractWorld w, double x, double y, double z) {
        // Builds a Bukkit Location in the adapted world, then adapts it back to the abstract type.
        Location l = new Location(BukkitAdapter.adapt(w), x, y, z);
        return BukkitAdapter.adapt(l);
    }

    @Override
    public AbstractLocation newLocation(AbstractWorld w, double x, double y, double z, float yaw, float pitch) {
        Location l = new Location(BukkitAdapter.adapt(w), x, y, z, yaw, pitch);
        return BukkitAdapter.adapt(l);
    }

    @Override
    public boolean isValidBiome(Object o) {
        return false;
    }

    @Override
    public AbstractBossBar createBossBar(String title, AbstractBossBar.BarColor color, AbstractBossBar.BarStyle style) {
        return new AdventureBossBar(title, 1.0F, color, style);
    }

    @Override
    public AbstractItemStack createItem(String type) {

        // Resolution order is MMOItems, Mythic items, vanilla materials, then configured drops;
        // the first match wins. With MMOItems loaded, a case-insensitive "mmoitems." prefix hands
        // the text after its nine characters to MMOItems, so "mmoitems.SWORD" asks for "SWORD".
        if (plugin.getCompatibility().getMMOItems().isPresent() && type.toLowerCase(Locale.ROOT).startsWith("mmoitems.")) {
            return BukkitAdapter.adapt(plugin.getCompatibility().getMMOItems().get().getCustomItem(type.substring(9)));
        }

        Optional<MythicItem> mythicItem = plugin.getItemManager().getItem(type);
        // A Mythic item produces a stack of exactly one.
        if (mythicItem.isPresent()) {
            return mythicItem.get().generateItemStack(1);
        }
        // matchMaterial is given the upper-cased name, so "diamond_sword" resolves when no Mythic
        // item by that name exists.
        Material material = Material.matchMaterial(type.toUpperCase(Locale.ROOT));
        if (material != null) {
            return BukkitAdapter.adapt(material);
        }
        // The drop manager is asked with an empty first argument. Both null and InvalidDrop count
        // as unknown and raise IllegalArgumentException.
        IDrop drop = plugin.getDropManager().getDrop("", type);
        if (drop == null || drop instanceof InvalidDrop) {
            throw new IllegalArgumentException("Could not adapt item stack of unknown drop type '" + type + "'");
        }

        // A CustomDrop is unwrapped one level to its inner drop. An empty inner drop throws, and
        // an inner CustomDrop reaches the final throw.
        if (drop instanceof CustomDrop customDrop) {
            if (customDrop.getDrop().isEmpty()) {
                throw new IllegalArgumentException("Could not adapt item stack of invalid custom drop type '" + type + "'");
            }
            drop = customDrop.getDrop().get();
        }

        if (drop instanceof VanillaItemDrop vanillaItemDrop) {
            // A vanilla drop is produced as one item, with metadata whose two arguments are both
            // null.
            return vanillaItemDrop.getDrop(new DropMetadataImpl(null, null), 1);
        } else if (drop instanceof DropTableDrop dropTableDrop) {
            // A drop table becomes a RandomTableItem built on that table rather than a fixed
            // stack.
            return new RandomTableItem(dropTableDrop.getDropTable());
        }
        throw new IllegalArgumentException("Could not adapt item stack of unknown or invalid type '" + type + "'");
    }

    @Override
    public AbstractItemMatcher getItemMatcher(MythicLineConfig config, String conditionVar) {
        return new BukkitItemMatcher(config, conditionVar);
    }

    @Override
    public AbstractItemMatcher getItemMatcher(String type, boolean strict) {
        return new BukkitItemMatcher(type, strict);
    }

    @Override
    public AbstractItemMatcher getItemMatcher(Collection<String> types, boolean strict) {
        return new BukkitItemMatcher(types, strict);
    }

    @Override
    public AbstractEnchantment createEnchantment(String enchantmentName) {
        return new BukkitEnchantment(enchantmentName);
    }

    @Override
    public AbstractPotionEffect createPotionEffect(String effectType, int duration, int level, boolean ambient, boolean particles, boolean icon) {
        return new BukkitPotionEffect(effectType, duration, level, ambient, particles, icon);
    }

    @Override
    public MythicEntityType getMythicEntityType(Entity e) {
        // Starts from the Bukkit enum name; the switch below only refines variants that share a
        // parent type's name.
        String type = e.getType().toString();
        /*
         * Anything that extends its parent constructor will have incorrect entity type names
         */
        switch (type) {
            // Both names of the zombified piglin are checked in order: baby, baby villager, adult,
            // adult villager. The first match wins, so baby forms are tested before adults. If
            // none matches, the name lookup below decides.
            case "PIG_ZOMBIE":
            case "ZOMBIFIED_PIGLIN":
                if (BukkitBabyPigZombie.isInstanceOf(e)) {
                    return MythicEntityType.BABY_PIG_ZOMBIE;
                } else if (BukkitBabyPigZombieVillager.isInstanceOf(e)) {
                    return MythicEntityType.BABY_PIG_ZOMBIE_VILLAGER;
                } else if (BukkitPigZombie.isInstanceOf(e)) {
                    return MythicEntityType.ZOMBIFIED_PIGLIN;
                } else if (BukkitPigZombieVillager.isInstanceOf(e)) {
                    return MythicEntityType.ZOMBIFIED_PIGLIN_VILLAGER;
                }

                break;
            // This case has no break, so a piglin that is not a baby falls through into the zombie
            // checks below before reaching the name lookup with "PIGLIN".
            case "PIGLIN":
                if (BukkitBabyPiglin.isInstanceOf(e)) {
                    return MythicEntityType.BABY_PIGLIN;
                }
            // Only the baby zombie and baby zombie villager are special-cased; an adult zombie
            // resolves by name.
            case "ZOMBIE":
                if (BukkitBabyZombie.isInstanceOf(e)) {
                    return MythicEntityType.BABY_ZOMBIE;
                } else if (BukkitBabyZombieVillager.isInstanceOf(e)) {
                    return MythicEntityType.BABY_ZOMBIE_VILLAGER;
                }
                break;
        }
        // Any other type resolves by its enum name and may give null when MythicEntityType.get has
        // no match.
        return MythicEntityType.get(type);
    }

    @Override
    public void handleMobDespawnEvent(ActiveMob mob) {
        // The despawn event is built and called inside the task given to the scheduler obtained
        // for the mob's Bukkit entity, rather than in the calling code.
        Schedulers.of(mob.getEntity().getBukkitEntity()).run(() -> {
            MythicMobDespawnEvent mythicDespawnEvent = new MythicMobDespawnEvent(mob);
            Events.call(mythicDespawnEvent);
        });
    }

    @Override
    public AbstractFirework createFirework(String type, int duration, Collection<Color> colors, Collection<Color> fadeColors, boolean flicker, boolean trail) {
        return new BukkitFirework(type, duration, colors, fadeColors, flicker, trail);
    }

    /**
     * Used by the delayed task on servers before 1.20.4. Every type except CUSTOM is initialized
     * separately, so a failure in one is logged and printed while the rest still run.
     */
    public void initializeMagicEntityValues() {
        for (MythicEntityType mythicEntityType : MythicEntityType.values()) {
            if (mythicEntityType == MythicEntityType.CUSTOM) continue;
            try {
                mythicEntityType.initializeDefaultValues();
            } catch (Throwable ex) {
                MythicLogger.error("Error initializing default entity magic values. Please report this.");
                ex.printStackTrace();
            }
        }
    }

    @Override
    public AbstractItemConsumableComponent createItemConsumableComponent(MythicItem mythicItem, MythicConfig config) {
        // Delegates to the platform bridge chosen in load; the same holds for the death-protection
        // and teleport factories below.
        return this.platformBridge.createItemConsumableComponent(mythicItem, config);
    }

    @Override
    public AbstractItemDeathProtectionComponent createItemDeathProtectionComponent(MythicItem mythicItem, MythicConfig config) {
        return this.platformBridge.createItemDeathProtectionComponent(mythicItem, config);
    }

    @Override
    public AbstractTeleportData createTeleportData(MythicLineConfig mlc) {
        return this.platformBridge.createTeleportData(mlc);
    }
}
