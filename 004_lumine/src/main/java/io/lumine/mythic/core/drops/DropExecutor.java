/*
 * Turns drop-table configuration into Drop objects and applies those drops when a mob dies. Table
 * files from the drop-table folder and from packs are loaded into a shared name-keyed map. getDrop
 * turns each drop line into a concrete Drop type. On death, handleEntityLootDrops sends each drop
 * to event drops, experience, the killer, the death location or a command, and shows damage
 * leaderboards. Fancy drops spawn tagged items with optional glow, VFX, beams and names, and
 * record pickup owners and VFX displays in two concurrent maps. The pickup listeners registered in
 * the constructor read and clear those maps and tags.
 */
package io.lumine.mythic.core.drops;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropManager;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.ICommandDrop;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.api.drops.IIntangibleDrop;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.api.drops.ILocationDrop;
import io.lumine.mythic.api.drops.IMessagingDrop;
import io.lumine.mythic.api.volatilecode.virtual.PacketEntity;
import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitParticle;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.config.IOHandler;
import io.lumine.mythic.core.config.IOLoader;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.constants.ConfigFileType;
import io.lumine.mythic.core.constants.MobKeys;
import io.lumine.mythic.core.drops.droppables.CommandDrop;
import io.lumine.mythic.core.drops.droppables.CustomDrop;
import io.lumine.mythic.core.drops.droppables.DropTableDrop;
import io.lumine.mythic.core.drops.droppables.ExperienceDrop;
import io.lumine.mythic.core.drops.droppables.HeroesExperienceDrop;
import io.lumine.mythic.core.drops.droppables.ItemDrop;
import io.lumine.mythic.core.drops.droppables.ItemVariableDrop;
import io.lumine.mythic.core.drops.droppables.McMMODrop;
import io.lumine.mythic.core.drops.droppables.MythicDropsDrop;
import io.lumine.mythic.core.drops.droppables.MythicItemDrop;
import io.lumine.mythic.core.drops.droppables.MythicMobDrop;
import io.lumine.mythic.core.drops.droppables.NothingDrop;
import io.lumine.mythic.core.drops.droppables.PhatLootsDrop;
import io.lumine.mythic.core.drops.droppables.SkillAPIDrop;
import io.lumine.mythic.core.drops.droppables.VanillaDropTableDrop;
import io.lumine.mythic.core.drops.droppables.VanillaItemDrop;
import io.lumine.mythic.core.drops.droppables.VaultDrop;
import io.lumine.mythic.core.glow.GlowColor;
import io.lumine.mythic.core.glow.GlowManager;
import io.lumine.mythic.core.items.LegacyItemConverter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.tracker.DamageRecord;
import io.lumine.mythic.core.packs.PackExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

/**
 * As a ReloadableModule, load rebuilds the tables and unload empties them, while the pickup
 * listeners stay subscribed from construction onward.
 */
public class DropExecutor extends ReloadableModule<MythicBukkit> implements DropManager {

    /**
     * Starts as DefaultPityManager and can be swapped through registerPityManager; fancy drops and
     * the <pity> placeholder read whichever manager is set at the time of the call.
     */
    @Getter
    private PityManager pityManager = new DefaultPityManager();
    /**
     * Keyed by the top-level YAML key of each table, so a later file that reuses a key replaces
     * the earlier table; concurrent so lookups during a reload do not fail.
     */
    private Map<String, DropTable> dropTables = new ConcurrentHashMap<>();
    /**
     * Maps a dropped item entity's UUID to the UUID of the only player allowed to pick it up;
     * filled for per-player fancy drops and emptied when that player takes the whole stack.
     */
    @Getter
    private Map<UUID, UUID> itemPickupMap = new ConcurrentHashMap<>();
    /**
     * Maps a dropped item's UUID to the item display mounted on it; an entry is destroyed and
     * removed either on full pickup or by the per-item repeating task.
     */
    @Getter
    private Map<UUID, PacketEntity> itemVfxBeams = new ConcurrentHashMap<>();

    /**
     * Captures the rank number and field of ranked placeholders, e.g. "<2.damage>" gives group 1
     * "2" and group 2 "damage".
     */
    private static final Pattern POSITION_PLACEHOLDER_PATTERN = Pattern.compile("<(\\d+)\\.(name|damage)>");
    /**
     * Percent form used only to pre-screen message lines, e.g. "%3.name%" gives index 3, which is
     * compared with the number of damaging players.
     */
    private static final Pattern PROCESS_MSG_PLACEHOLDER_PATTERN = Pattern.compile("%(\\d+)\\.(name|damage)%");

    public DropExecutor(MythicBukkit plugin) {
        super(plugin, false);
        if (ServerVersion.isPaper()) {
            // This listener is only registered when ServerVersion reports Paper, because
            // PlayerAttemptPickupItemEvent is a Paper event.
            Events.subscribe(PlayerAttemptPickupItemEvent.class)
                    .filter(event -> itemPickupMap.containsKey(event.getItem().getUniqueId()))
                    .handler(event -> {
                        Item item = event.getItem();
                        Player player = event.getPlayer();
                        UUID uuid = itemPickupMap.get(item.getUniqueId());
                        // A non-owner is blocked; a null owner (entry removed between the filter
                        // and this lookup) lets the pickup go ahead.
                        if (uuid != null && !uuid.equals(player.getUniqueId())) {
                            event.setCancelled(true);
                            return;
                        }

                        // If any of the stack stays on the ground, the restriction and VFX remain.
                        if (event.getRemaining() > 0) {
                            return;
                        }

                        // The owner has taken everything, so the restriction is dropped to keep
                        // the map from holding dead item UUIDs.
                        itemPickupMap.remove(item.getUniqueId());

                        if (itemVfxBeams.containsKey(item.getUniqueId())) {
                            // The display is destroyed before its entry is removed, so the
                            // repeating VFX task later finds no entry and does not destroy it
                            // twice.
                            itemVfxBeams.get(item.getUniqueId()).destroy();
                            itemVfxBeams.remove(item.getUniqueId());
                        }
                        ItemStack itemStack = event.getItem().getItemStack();
                        if (itemStack.getItemMeta().getPersistentDataContainer().has(MobKeys.FANCY_DROP, PersistentDataType.STRING)) {
                            // remove fancydrop tag, ensuring it is "unfanced"
                            ItemMeta meta = itemStack.getItemMeta();
                            PersistentDataContainer pdc = meta.getPersistentDataContainer();
                            pdc.remove(MobKeys.FANCY_DROP);
                            itemStack.setItemMeta(meta);
                        }
                    });
        }
        // unset fancydrop nbt tag when item is picked up by player
        Events.subscribe(PlayerPickupItemEvent.class).handler(event -> {
            Item item = event.getItem();
            ItemStack itemStack = item.getItemStack();
            // A stack without meta cannot carry the fancy-drop tag, and returning here avoids
            // creating meta for it.
            if (!itemStack.hasItemMeta()) return;
            ItemMeta meta = itemStack.getItemMeta();

            if (meta.getPersistentDataContainer().has(MobKeys.FANCY_DROP)) {
                meta.getPersistentDataContainer().remove(MobKeys.FANCY_DROP);
                itemStack.setItemMeta(meta);
                // The edited stack is written back onto the item entity so the tag removal reaches
                // the picked-up item.
                item.setItemStack(itemStack);
            }
        }).bindWith(this);
    }

    @Override
    public void load(MythicBukkit plugin) {
        // Each load rebuilds every table from disk and packs.
        loadDropTables();
    }

    /**
     * Replacing the manager does not carry pity values over; later calls simply use the new
     * instance.
     */
    public void registerPityManager(PityManager manager) {
        this.pityManager = manager;
    }

    public void loadDropTables() {
        MythicLogger.log("Loading Drop Tables...");
        // The loader for ExampleDropTables.yml is used to find the DropTables folder, whose files
        // are all scanned along with pack drop-table files.
        IOLoader<MythicBukkit> defaultDroptables = new IOLoader<>(MythicBukkit.inst(), "ExampleDropTables.yml", "DropTables");
        List<File> droptableFiles = IOHandler.getAllFiles(defaultDroptables.getFile().getParent());
        droptableFiles.addAll(getPlugin().getPackManager().getConfigFiles(ConfigFileType.DROP_TABLE).stream().map(PackExecutor.ConfigFile::file).toList());
        List<IOLoader<MythicBukkit>> droptableLoaders = IOHandler.getSaveLoad(MythicBukkit.inst(), droptableFiles, "DropTables");
        // The map is cleared only after the file list is built, so a failure while gathering files
        // leaves the previous tables in place.
        this.dropTables.clear();
        for (IOLoader<MythicBukkit> sl : droptableLoaders) {
            for (String s : sl.getCustomConfig().getConfigurationSection("").getKeys(false)) {
                // Only top-level keys for which the Drops list lookup returns non-null are
                // registered as tables; other keys in the file are ignored.
                if (sl.getCustomConfig().getStringList(s + ".Drops") != null) {
                    String file = sl.getFile().getName();
                    MythicConfig mc = new MythicConfigImpl(s, sl.getCustomConfig());
                    DropTable dt = new DropTable(this, file, s, mc);
                    // put replaces any table already stored under the same key, so the last file
                    // read wins for duplicate names.
                    this.dropTables.put(s, dt);
                }
            }
        }
        // The clock's second pass runs only after every table of this load is in the map, so work
        // queued through queueSecondPass can look up any of them.
        this.plugin.getClock().runSecondPass();
    }

    @Override
    public void unload() {
        // Until the next load, getDropTable returns empty for every name.
        dropTables.clear();
    }

    public void queueAfterLoad(Runnable r) {
        // Hands the task to the plugin clock, which decides when after loading it runs.
        this.plugin.getClock().queueAfterLoad(r);
    }

    public void queueSecondPass(Runnable r) {
        this.plugin.getClock().queueSecondPass(r);
    }

    @Override
    public Optional<DropTable> getDropTable(String name) {
        // getOrDefault with null behaves like get; an unknown name gives an empty Optional, and
        // lookups are case-sensitive.
        return Optional.ofNullable(dropTables.getOrDefault(name, null));
    }

    @Override
    public Collection<DropTable> getDropTables() {
        // Returns the map's live values view, so it reflects later reloads and is not a copy.
        return this.dropTables.values();
    }

    /**
     * Builds a Drop from one config line. First the space-split token is normalized, then the name
     * is tried as a material, a drop table, a Mythic item, a keyword, and finally a custom drop,
     * in that order.
     */
    public Drop getDrop(final String fileName, String drop) {
        if (drop.contains("}")) {
            int firstOpen = drop.indexOf("{");
            int firstClose = drop.indexOf("}");
            int firstSpace = drop.indexOf(" ");
            // Spaces inside braces are removed only when the braces belong to the first token,
            // e.g. "diamond{amount=1; chance=0.5} 1 0.5" becomes "diamond{amount=1;chance=0.5} 1
            // 0.5", while "a b{c}" is left untouched because the space comes first.
            if (firstOpen > -1 && firstClose > firstOpen && (firstSpace == -1 || firstOpen < firstSpace)) {
                String sp1 = drop.substring(0, firstClose);
                String sp2 = drop.substring(firstClose);
                drop = sp1.replace(" ", "") + sp2;
            }
        }

        // After normalization, s[0] holds the name plus its brace options; the full drop string,
        // not s, goes to the Drop constructors.
        String[] s = drop.split(" ");
        String name = null;

        // The line config is built from the first token only, so options written after a space do
        // not reach it.
        MythicLineConfig mlc = new MythicLineConfigImpl(fileName, s[0]);
        if (s[0].contains("{")) {
            // The name is the part before the first brace, e.g. "diamond{amount=1}" gives
            // "diamond".
            name = s[0].substring(0, s[0].indexOf("{"));
        } else {
            name = s[0];
        }

        // Legacy name:data item format
        String oName = name.toUpperCase();
        // Zero means no legacy data value was given, which selects the plain enum lookup below.
        byte oData = (byte) 0;
        if (name.contains(":")) {
            oName = name.split(":")[0].toUpperCase();
            try {
                // A data part that is not a byte, e.g. "wool:abc" or "wool:300", leaves oData at
                // 0; "wool:14" gives oName "WOOL", oData 14 and name "wool".
                oData = Byte.valueOf(name.split(":")[1]);
            } catch (Exception ex) {
            }
            name = name.split(":")[0];
        }

        Material material = null;
        try {
            // With no data the enum is tried directly and throws for unknown names, jumping to the
            // catch; with data the legacy converter is asked first, and the enum is used if the
            // converter returns null.
            material = oData == 0 ? Material.valueOf(oName) : LegacyItemConverter.getMaterial(oName, oData);

            if (material == null && oData > 0) {
                material = Material.valueOf(oName);
            }

        } catch (Exception ex) {
            // Reached when Material.valueOf rejects the name, as for a drop table or item name;
            // the converter and a second enum try are attempted, and their failures are swallowed.
            material = LegacyItemConverter.getMaterial(oName, oData);

            if (material == null && oData > 0) {
                try {
                    material = Material.valueOf(oName);
                } catch (Exception ex2) {
                }
            }
        } finally {
            // Any resolved non-AIR material replaces the name with the enum's canonical name, e.g.
            // "diamond" becomes "DIAMOND"; unresolved names keep their original case for the table
            // and item lookups.
            if (material != null && material != Material.AIR) {
                name = material.toString();
            }
        }

        try {
            // Materials are checked first, so a drop table or Mythic item named like a material is
            // never reached through this method.
            if (Material.matchMaterial(name) != null) {
                return new VanillaItemDrop(drop, mlc, name);
            } else if (getPlugin().getDropManager().getDropTable(name).isPresent()) {
                return new DropTableDrop(drop, name, mlc);
            } else if (getPlugin().getItemManager().getItem(name).isPresent()) {
                return new MythicItemDrop(drop, name, mlc);
            } else {
                Drop dropResult;
                // The keyword match is on the upper-cased name, so "xp", "Xp" and "XP" all produce
                // an ExperienceDrop.
                switch (name.toUpperCase()) {
                    //Special Drops
                    case "NOTHING":
                    case "NONE":
                    case "NULL":
                        dropResult = new NothingDrop(drop, mlc);
                        break;

                    //I/O
                    case "COMMAND":
                    case "CMD":
                        dropResult = new CommandDrop(drop, mlc);
                        break;

                    //EXP
                    case "EXPERIENCE":
                    case "EXP":
                    case "XP":
                        dropResult = new ExperienceDrop(drop, mlc);
                        break;
                    case "HEROESEXP":
                    case "HEROES-EXP":
                        dropResult = new HeroesExperienceDrop(drop, mlc);
                        break;
                    case "MCMMOEXP":
                    case "MCMMO-EXP":
                        dropResult = new McMMODrop(drop, mlc);
                        break;
                    case "SKILLAPIEXP":
                    case "SKILLAPI-EXP":
                        dropResult = new SkillAPIDrop(drop, mlc);
                        break;

                    //Libraries
                    case "MYTHICMOB":
                    case "MYTHICMOBS":
                    case "MM":
                        dropResult = new MythicMobDrop(drop, mlc);
                        break;
                    case "MYTHICDROP":
                    case "MD":
                        dropResult = new MythicDropsDrop(drop, mlc);
                        break;
                    case "PHATLOOT":
                    case "PHATLOOTS":
                    case "PL":
                        dropResult = new PhatLootsDrop(drop, mlc);
                        break;
                    case "VAULT":
                    case "MONEY":
                    case "CURRENCY":
                        dropResult = new VaultDrop(drop, mlc);
                        break;

                    case "VANILLALOOTTABLE":
                    case "VANILLADROPTABLE":
                        dropResult = new VanillaDropTableDrop(drop, mlc);
                        break;
                    case "ITEMVARIABLE":
                    case "ITEMVAR":
                        dropResult = new ItemVariableDrop(drop, mlc);
                        break;

                    default:
                        // Every unrecognized name becomes a CustomDrop; at loot time a CustomDrop
                        // whose wrapped drop is empty is skipped.
                        dropResult = new CustomDrop(name, drop, mlc);
                        break;
                }

                return dropResult;
            }
        } catch (Exception ex) {
            // Any exception from the lookups or Drop constructors ends here as an InvalidDrop
            // holding the raw line and its line config.
            return new InvalidDrop(drop, mlc);
        }
    }

    /**
     * Drops each stack naturally at L, then splits exp into four equal orbs plus one orb for the
     * remainder; e.g. exp 10 gives remainder 2 and per 2, so five orbs of 2, and exp 3 gives four
     * orbs of 0 plus one of 3.
     */
    public static void Drop(Location L, int exp, List<ItemStack> drops) {
        for (ItemStack is : drops) {
            L.getWorld().dropItemNaturally(L, is);
        }
        if (exp != 0) {
            int remainder = exp % 4;
            int per = (exp - remainder) / 4;
            for (int y = 0; y < 4; y++) {
                ExperienceOrb eo = (ExperienceOrb) L.getWorld().spawnEntity(L, EntityType.EXPERIENCE_ORB);
                eo.setExperience(per);
            }
            if (remainder != 0) {
                ExperienceOrb eo = (ExperienceOrb) L.getWorld().spawnEntity(L, EntityType.EXPERIENCE_ORB);
                eo.setExperience(remainder);
            }
        }
    }

    /**
     * The killer is the metadata cause when present, otherwise the entity from getKiller. Each bag
     * drop is unwrapped from CustomDrop and routed by the first interface it matches, in the order
     * item, experience, intangible, location, command. Messaging is checked on its own, so a drop
     * can both act and send a message.
     */
    public void handleEntityLootDrops(EntityDeathEvent event, LootBag lootBag, DropMetadata metadata, ActiveMob am) {
        Map<IMessagingDrop, Double> messagingDrops = new HashMap<>();
        LivingEntity killer = getKiller(event);
        AbstractEntity aKiller;
        if (metadata.getCause().isPresent()) {
            aKiller = metadata.getCause().get();
        } else {
            aKiller = killer == null ? null : BukkitAdapter.adapt(killer);
        }
        // The dead entity is adapted once so location drops can use its position.
        AbstractEntity killedEntity = BukkitAdapter.adapt((Entity) event.getEntity());
        int experience = 0;
        for (Drop type : lootBag.getDrops()) {
            double amount = type.getAmount();

            IDrop drop;
            if (type instanceof CustomDrop customDrop) {
                // A CustomDrop with nothing inside contributes nothing, not even a message.
                if (customDrop.getDrop().isEmpty()) continue;
                drop = customDrop.getDrop().get();
            } else {
                drop = type;
            }

            if (drop instanceof IItemDrop itemDrop) {
                // CHEST adds nothing here, FANCY spawns items only when the killer is a player
                // (otherwise the item is not dropped), and any other method adds the stack to the
                // event's vanilla drops.
                switch (am.getType().getDropMethod()) {
                    case CHEST:
                        break;
                    case FANCY:
                        if (aKiller != null && aKiller.isPlayer())
                            handleFancyDrops(drop, amount, am, metadata, event, aKiller);
                        break;
                    default:
                        event.getDrops().add(BukkitAdapter.adapt(itemDrop.getDrop(metadata, amount)));
                        break;
                }
            } else if (drop instanceof ExperienceDrop) {
                // The compound assignment casts each sum back to int, so fractions are lost drop
                // by drop, e.g. 0 + 2.7 gives 2 and then 2 + 2.7 gives 4.
                experience += amount;
            } else if (drop instanceof IIntangibleDrop intangibleDrop) {
                // Intangible rewards need a player to receive them, so they are silently skipped
                // for non-player or absent killers.
                if (aKiller != null && aKiller.isPlayer())
                    intangibleDrop.giveDrop(aKiller.asPlayer(), metadata, amount);

            } else if (drop instanceof ILocationDrop locationDrop) {
                locationDrop.drop(killedEntity.getLocation(), metadata, amount);

            } else if (drop instanceof ICommandDrop) {
                // The command drop sees the amount truncated to an int in the metadata, and it is
                // dispatched with a null player when no player killed the mob.
                metadata.setAmount((int) amount);
                if (aKiller != null && aKiller.isPlayer()) {
                    ((ICommandDrop) drop).dispatchCommand(aKiller.asPlayer(), metadata, amount);
                } else {
                    ((ICommandDrop) drop).dispatchCommand(null, metadata, amount);
                }
            }
            //Exclusively messaging drops will be handled apart
            if (drop instanceof IMessagingDrop)
                messagingDrops.merge((IMessagingDrop) drop, amount, (n, o) -> n + o);
        }
        // Reward messages and leaderboards are only sent when a player gets the kill.
        if (aKiller != null && aKiller.isPlayer()) {
            if (!messagingDrops.isEmpty()) {
                for (Map.Entry<IMessagingDrop, Double> m : messagingDrops.entrySet()) {
                    String message = m.getKey().getRewardMessage(metadata, m.getValue());
                    // A null reward message means nothing is sent for that drop.
                    if (message != null)
                        aKiller.asPlayer().sendMessage(message);
                }
            }
            // Without a damage record there is no ranking, so no leaderboard is shown.
            DamageRecord record = am.getDamageRecord();
            if (record != null) {
                // Fancy drop messages/holograms
                if (am.getType().isDropsPerPlayer()) {
                    // handle fancy chat message
                    if (am.getType().getShowChatLeaderboardOnDeath()) {
                        List<Component> parsed = processMessages(
                                am.getType().getFancyDropChatMessage(),
                                record,
                                aKiller.getUniqueId(),
                                pityManager,
                                am
                        );
                        // Bukkit.getPlayer returns null for an offline player, in which case the
                        // chat lines are dropped.
                        Player player = Bukkit.getPlayer(aKiller.getUniqueId());
                        if (player != null) {
                            parsed.forEach(line -> Text.sendMessage(player, line));
                        }
                    }
                    // handle fancy hologram message
                    if (am.getType().getShowHologramLeaderboardOnDeath()) {
                        List<Component> parsed = processMessages(
                                am.getType().getFancyDropHologramMessage(),
                                record,
                                aKiller.getUniqueId(),
                                pityManager,
                                am
                        );
                        // The hologram is built at the mob's location with a culling distance of
                        // 256, then shown only to the killer if online, and destroyed
                        // asynchronously after the configured timeout.
                        PacketTextDisplay packetTextDisplay = PacketTextDisplay
                                .create()
                                .textComponent(parsed)
                                .cullingDistance(256)
                                .build(am.getLocation());
                        if (Bukkit.getPlayer(aKiller.getUniqueId()) != null && Bukkit.getPlayer(aKiller.getUniqueId()).isOnline()) {
                            packetTextDisplay.getRenderer().spawn(aKiller.asPlayer());
                            Schedulers.async().runLater(
                                    packetTextDisplay::destroy,
                                    am.getType().getHologramLeaderboardTimeout()
                            );
                        }
                    }
                } else {
                    // handle fancy chat message
                    if (am.getType().getShowChatLeaderboardOnDeath()) {
                        // Each damager's lines are built separately, so <player.rank> and
                        // <player.damage> describe that damager.
                        for (UUID damagerUuid : record.getDamagers()) {
                            List<Component> parsed = processMessages(
                                    am.getType().getFancyDropChatMessage(),
                                    record,
                                    damagerUuid,
                                    pityManager,
                                    am
                            );
                            Player player = Bukkit.getPlayer(damagerUuid);
                            if (player != null) {
                                parsed.forEach(line -> Text.sendMessage(player, line));
                            }
                        }
                    }
                    // handle fancy hologram message
                    if (am.getType().getShowHologramLeaderboardOnDeath()) {
                        for (UUID damagerUuid : record.getDamagers()) {
                            List<Component> parsed = processMessages(
                                    am.getType().getFancyDropHologramMessage(),
                                    record,
                                    damagerUuid,
                                    pityManager,
                                    am
                            );
                            // A separate hologram is built per damager; one for an offline damager
                            // is created but never spawned or destroyed.
                            PacketTextDisplay packetTextDisplay = PacketTextDisplay
                                    .create()
                                    .textComponent(parsed)
                                    .cullingDistance(256)
                                    .build(am.getLocation());
                            Player mobDamager = Bukkit.getPlayer(damagerUuid);
                            if (mobDamager != null && mobDamager.isOnline()) {
                                packetTextDisplay.getRenderer().spawn(BukkitAdapter.adapt(mobDamager));
                                Schedulers.async().runLater(
                                        packetTextDisplay::destroy,
                                        am.getType().getHologramLeaderboardTimeout()
                                );
                            }
                        }
                    }
                }
            }
        }
        // Only a positive total overrides the event's experience, so a bag with no experience
        // keeps the vanilla amount.
        if (experience > 0) {
            event.setDroppedExp(experience);
        }
    }

    /**
     * Builds the stack once. A plain IItemDrop goes straight to event drops, while an ItemDrop is
     * gated by the damage rules and then spawned as a tagged world item with optional ownership,
     * visibility, motion, glow, VFX, beam and name. The killer's pity is updated afterwards.
     */
    private void handleFancyDrops(IDrop drop, double amount, ActiveMob am, DropMetadata metadata, EntityDeathEvent event, AbstractEntity killer) {
        ItemStack itemStack = BukkitAdapter.adapt(((IItemDrop) drop).getDrop(metadata, amount));
        Player playerKiller = (Player) BukkitAdapter.adapt(killer);
        if (drop instanceof ItemDrop itemDrop) {
            boolean perPlayerDrops = am.getType().isDropsPerPlayer();
            DamageRecord damageRecord = am.getDamageRecord();
            // With no damage record the ItemDrop is neither spawned nor added to event drops.
            if (damageRecord == null) return;
            int place = damageRecord.getPlace(killer.getUniqueId());
            boolean didEnoughDamage = damageRecord.didEnoughDamage(killer.getUniqueId(), itemDrop.getMinDamage());
            // In per-player mode the killer must meet the drop's minimum damage and rank within
            // its required placement, e.g. place 3 with required placement 2 returns without
            // dropping.
            if (perPlayerDrops && (!didEnoughDamage || place > itemDrop.getRequiredPlacement())) return;
            if (perPlayerDrops) {
                // The mob-wide percentage threshold only applies when it is above zero.
                double minPercent = am.getType().getDropsPerPlayerRequiredDamagePercent();
                if (minPercent > 0 && killer.isPlayer()) {
                    double damagePercent = damageRecord.getDamageDonePercent(killer.asPlayer());
                    if (damagePercent < minPercent) return;
                }
            }

            Location deathLocation = BukkitAdapter.adapt(am.getLocation());
            World deathWorld = deathLocation.getWorld();
            GlowManager glowManager = MythicBukkit.inst().getGlowManager();

            // Add PDC to item to identify it as a fancy drop
            ItemMeta meta = itemStack.getItemMeta();
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            // A fresh random UUID is stored under the fancy-drop key, giving each fancy stack its
            // own tag value; the pickup listeners remove this tag.
            pdc.set(MobKeys.FANCY_DROP, PersistentDataType.STRING, UUID.randomUUID().toString());
            itemStack.setItemMeta(meta);

            // The consumer sets up the item entity as part of spawning it, so ownership and
            // visibility are in place when it appears.
            deathWorld.dropItemNaturally(deathLocation, itemStack, droppedItem -> {
                // Client-side display requires per-player drops; the item's own setting overrides
                // the mob's default.
                boolean clientSide = am.getType().isDropsPerPlayer() && itemDrop.getClientSideDropsEnabled().orElse(am.getType().getDropsAreClientsideByDefault());

                // Per-player drops: only the killer may pick the item up
                if (am.getType().isDropsPerPlayer()) {
                    // The owner entry is recorded even when the item is visible to everyone, so
                    // pickup is still restricted on Paper.
                    itemPickupMap.put(droppedItem.getUniqueId(), playerKiller.getUniqueId());
                    if (clientSide) {
                        // Hide item from everyone
                        droppedItem.setVisibleByDefault(false);
                        // Only show item to killer
                        playerKiller.showEntity(MythicBukkit.inst(), droppedItem);
                    }
                }

                // Randomize velocity of item
                if (itemDrop.getLootsplosionEnabled().orElse(am.getType().getDropsDoLootsplosion())) {
                    // The ranges are x and z in [-0.35, 0.35) and y in [0.35, 0.7), so items
                    // always pop upward and scatter sideways.
                    double randomX = (Math.random() * 0.5 - 0.25) * 1.4;
                    double randomY = (Math.random() * 0.25 + 0.25) * 1.4;
                    double randomZ = (Math.random() * 0.5 - 0.25) * 1.4;
                    Vector velocity = new Vector(randomX, randomY, randomZ);
                    droppedItem.setVelocity(velocity);
                }

                // Handle item glowing
                if (itemDrop.getItemGlowEnabled().orElse(am.getType().getDropsGlowByDefault())) {

                    GlowColor color;
                    if (itemDrop.getItemGlow() != null) {
                        color = itemDrop.getItemGlow();
                    } else {
                        // Items with glow enabled but no color of their own glow white.
                        color = GlowColor.WHITE;
                    }
                    Runnable glowRunnable = () -> {
                        // Client-side items glow only for the killer; others glow for every online
                        // player.
                        if (clientSide) {
                            glowManager.setColor(BukkitAdapter.adapt(droppedItem), color, BukkitAdapter.adapt(playerKiller));
                            glowManager.setGlowing(BukkitAdapter.adapt(droppedItem), true, BukkitAdapter.adapt(playerKiller));
                        } else {
                            glowManager.setColor(BukkitAdapter.adapt(droppedItem), color, getPlugin().getBootstrap().getOnlinePlayers());
                            glowManager.setGlowing(BukkitAdapter.adapt(droppedItem), true, getPlugin().getBootstrap().getOnlinePlayers());
                        }
                    };
                    // The glow is applied one tick later, through the item's own scheduler on
                    // Folia and the main scheduler elsewhere.
                    if (ServerVersion.isFolia()) {
                        Schedulers.of(droppedItem).runLater(glowRunnable, 1);
                    } else {
                        Schedulers.sync().runLater(glowRunnable, 1);
                    }
                }

                // Handle item VFX
                if (itemDrop.getItemVFXEnabled().orElse(am.getType().getDropsHaveVFXByDefault())) {
                    ItemFactory vfxItem;
                    // Without an item-level VFX material, the mob type's VFX material and model
                    // are used; the item-level material name goes through Material.valueOf.
                    if (itemDrop.getItemVfxMaterial() == null) {
                        vfxItem = ItemFactory.of(am.getType().getDropsItemVFXMaterial()).model(am.getType().getDropsItemVFXModel());
                    } else {
                        vfxItem = ItemFactory.of(Material.valueOf(itemDrop.getItemVfxMaterial())).model(itemDrop.getItemVfxData());
                    }
                    if (itemDrop.getItemVfxModel() != null) {
                        vfxItem.itemModel(itemDrop.getItemVfxModel());
                    }
                    if (itemDrop.getVfxColor() != null) {
                        vfxItem.color(itemDrop.getVfxColor());
                    }
                    PacketItemDisplay packetItemDisplay = PacketItemDisplay
                            .create()
                            .item(vfxItem.build())
                            .billboard(itemDrop.getDisplayBillboarding())
                            .viewRange(200F)
                            .build(BukkitAdapter.adapt(droppedItem.getLocation()));
                    if (clientSide) {
                        packetItemDisplay.getRenderer().spawn(BukkitAdapter.adapt(playerKiller));
                    } else {
                        packetItemDisplay.getRenderer().spawn(() -> getPlugin().getBootstrap().getOnlinePlayers());
                    }

                    // Mounting the display on the item makes the VFX follow it.
                    packetItemDisplay.getRenderer().mountEntity(BukkitAdapter.adapt(droppedItem));

                    itemVfxBeams.put(droppedItem.getUniqueId(), packetItemDisplay);
                    // Runs every tick, re-mounting and refreshing the display until the item is
                    // dead or the task has run more than 10000 times, then destroys the display if
                    // it is still in the map.
                    Schedulers.async().runRepeating(task -> {
                        if (droppedItem.isDead() || task.getTimesRan() > 10000) {
                            if (itemVfxBeams.containsKey(droppedItem.getUniqueId())) {
                                // destroy itemvfxbeam
                                itemVfxBeams.get(droppedItem.getUniqueId()).destroy();
                                itemVfxBeams.remove(droppedItem.getUniqueId());
                            }
                            task.terminate();
                        } else {
                            packetItemDisplay.getRenderer().updateRenderedPlayers();
                            packetItemDisplay.getRenderer().mountEntity(BukkitAdapter.adapt(droppedItem));
                            packetItemDisplay.getRenderer().update();
                        }
                    }, 1, 1);
                }
                // Handle item beams
                if (itemDrop.getItemBeamEnabled().orElse(am.getType().getDropsHaveBeamByDefault())) {

                    // Every 2 ticks a beam is drawn for as long as the item exists, up to just
                    // over 1000 runs; shared beams go only to players in the same world within 50
                    // blocks.
                    Schedulers.async().runRepeating(task -> {
                        if (droppedItem.isDead() || task.getTimesRan() > 1000) {
                            task.terminate();
                            return;
                        }

                        Color beamColor;
                        if (itemDrop.getItemBeam() != null) {
                            beamColor = itemDrop.getItemBeam().toBukkitColor();
                        } else {
                            beamColor = Chroma.Dyes.WHITE.getColor().toBukkitColor();
                        }

                        if (clientSide) {
                            createParticleBeamAboveItem(playerKiller, droppedItem.getLocation(), beamColor);
                        } else {
                            for (Player p : Bukkit.getOnlinePlayers()) {
                                if (p.getWorld() != droppedItem.getWorld()) continue;
                                if (p.getLocation().distance(droppedItem.getLocation()) > 50) continue;
                                createParticleBeamAboveItem(p, droppedItem.getLocation(), beamColor);
                            }
                        }

                    }, 2, 2);
                }
                // Name dropped item
                if (itemDrop.getHologramNameEnabled().orElse(am.getType().getDropsShowNameByDefault())) {

                    // Mythic items show their display name parsed as MiniMessage; other items show
                    // the stack's own display name.
                    droppedItem.setCustomNameVisible(true);
                    if (drop instanceof MythicItemDrop mythicItemDrop) {
                        String display = mythicItemDrop.getItem().getDisplayName();
                        droppedItem.customName(MiniMessage.miniMessage().deserialize(display));
                    } else {
                        droppedItem.customName(itemStack.displayName());
                    }
                }
            });
            // The reset runs before addPity, so a resetting drop still adds its modifier to the
            // cleared category.
            if (itemDrop.isResetPity()) pityManager.resetPity(playerKiller.getUniqueId(), itemDrop.getPityCategory());
            pityManager.addPity(playerKiller.getUniqueId(), itemDrop.getPityModifier(), itemDrop.getPityCategory());
        } else event.getDrops().add(itemStack);
    }

    /**
     * Resolves the living entity behind the last uncancelled entity damage, using the shooter for
     * projectiles; e.g. an arrow from a skeleton gives the skeleton. In every other case it falls
     * back to the entity's recorded killer, which may be null.
     */
    public LivingEntity getKiller(EntityDeathEvent event) {
        LivingEntity killer = null;

        EntityDamageEvent entityDamageEvent = event.getEntity().getLastDamageCause();
        if (entityDamageEvent != null && !entityDamageEvent.isCancelled()) {

            if (entityDamageEvent instanceof EntityDamageByEntityEvent entityDamageByEntityEvent) {
                Entity damager = entityDamageByEntityEvent.getDamager();

                if (damager instanceof Projectile projectile) {
                    if (projectile.getShooter() instanceof LivingEntity livingEntity) {
                        killer = livingEntity;
                    } else {
                        // A projectile without a living shooter falls back to the entity's
                        // recorded killer.
                        killer = event.getEntity().getKiller();
                    }
                } else if (damager instanceof LivingEntity damagerLivingEntity) {
                    killer = damagerLivingEntity;
                }
                if (killer != null) return killer;
            }
        }
        return event.getEntity().getKiller();
    }

    /**
     * Sends 20 dust particles to this player only, stacked 0.1 apart from 1.0 to 2.9 blocks above
     * the item.
     */
    private void createParticleBeamAboveItem(Player player, Location itemLocation, Color color) {
        // Create a beam of particles above the item
        for (int i = 0; i < 20; i++) {
            Location particleLocation = itemLocation.clone().add(0, 1 + (i * 0.1), 0);
            Particle.DustOptions dustOptions = new Particle.DustOptions(color, 1);
            player.spawnParticle(BukkitParticle.DUST.getBukkitParticle(), particleLocation, 1, 0.0, 0.0, 0.0, 1.0, dustOptions);
        }
    }

    /**
     * Returns the message unchanged if the viewer is offline. It returns null, which removes the
     * line, when a ranked placeholder names a missing place or an offline damager.
     */
    private String replacePlaceholders(String message, DamageRecord record, UUID playerUuid, PityManager pityManager, ActiveMob am) {
        Player player = Bukkit.getPlayer(playerUuid);
        if (player == null) {
            return message;
        }

        int playerRank = record.getPlace(playerUuid);
        double playerDamage = record.getDamagingPlayers().get(playerUuid).getTotalDamage();
        double playerPity = pityManager.getPity(playerUuid);

        // Mob-related placeholders
        String mobName = am.getDisplayName();
        message = message.replace("<mob.name>", mobName != null ? mobName : am.getMobType());
        // The mob type's configured health is truncated to an int, e.g. 40.9 shows as 40.
        message = message.replace("<mob.hp>", Integer.toString((int) am.getType().getHealth().get()));

        // Player-related placeholders
        message = message.replace("<player.rank>", Integer.toString(playerRank));
        // Damage is shown with two decimals, e.g. 12.345 becomes "12.35"; pity below is shown
        // unformatted, e.g. 3.0.
        message = message.replace("<player.damage>", String.format("%.2f", playerDamage));

        message = message.replace("<pity>", Double.toString(playerPity));


        // Replace <rank_place.name> and <rank_place.damage>
        Matcher matcher = POSITION_PLACEHOLDER_PATTERN.matcher(message);
        // The matcher keeps scanning the message as it was before replacements; each replace swaps
        // every copy of that placeholder, so repeats are harmless.
        while (matcher.find()) {
            int position = Integer.parseInt(matcher.group(1));
            String placeholderType = matcher.group(2);
            UUID damagerUuid = record.getDamagerInPlace(position);
            if (damagerUuid == null) {
                return null;
            }
            Player damagerPlayer = Bukkit.getPlayer(damagerUuid);
            if (damagerPlayer == null) {
                return null;
            }

            if ("name".equals(placeholderType)) {
                String damagerName = damagerPlayer.getName();
                message = message.replace("<" + position + ".name>", damagerName);
            } else if ("damage".equals(placeholderType)) {
                double damagerDamage = record.getDamageInPlace(position);
                message = message.replace("<" + position + ".damage>", String.format("%.2f", damagerDamage));
            }
        }

        return message;
    }

    /**
     * Screens each line first with the percent-form check, skipping a line whose index exceeds the
     * number of damaging players (with 2 damagers, "%3.name%" is skipped). The remaining lines go
     * through replacePlaceholders, null results are dropped, and the rest are parsed as
     * MiniMessage in order.
     */
    private List<Component> processMessages(List<String> messages, DamageRecord record,
                                            UUID playerUuid, PityManager pityManager, ActiveMob am) {
        List<Component> parsed = new ArrayList<>();
        for (String s : messages) {
            boolean validLine = true;
            // Check if the line contains a placeholder like %X.name% where X is beyond the number of damaging players
            Matcher matcher = PROCESS_MSG_PLACEHOLDER_PATTERN.matcher(s);
            while (matcher.find()) {
                int placeholderIndex = Integer.parseInt(matcher.group(1));
                // Index 0 and any index up to the damager count pass; only the percent form is
                // checked here, so angle-bracket ranks beyond the count are caught by the null
                // return instead.
                if (placeholderIndex > record.getDamagingPlayers().size()) {
                    // Skip this line if it contains an invalid placeholder
                    validLine = false;
                    break;
                }
            }
            if (!validLine) {
                continue;
            }
            s = replacePlaceholders(s, record, playerUuid, pityManager, am);
            if (s != null) {
                parsed.add(MiniMessage.miniMessage().deserialize(s));
            }
        }
        return parsed;
    }

}
