package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.adapters.AbstractBossBar;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.mobs.entities.MythicEntityType;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.SkillHolder;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.compatibility.CompatibilityManager;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.config.DropMethod;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.constants.MobKeys;
import io.lumine.mythic.core.drops.DropMetadataImpl;
import io.lumine.mythic.core.drops.DropTable;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.menus.mobs.MobEditorMenuContext;
import io.lumine.mythic.core.menus.mobs.MobMenuContext;
import io.lumine.mythic.core.mobs.model.MobModel;
import io.lumine.mythic.core.mobs.totems.TotemConfig;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;
import io.lumine.mythic.core.utils.jnbt.StringTag;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import me.libraryaddict.disguise.DisguiseAPI;

import net.objecthunter.exp4j.Expression;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

/**
 * A mob type loaded from a Mobs file: the entity type it is made of, its attributes and how they
 * grow with the level, its options, skills, drops and equipment. Spawning makes an ActiveMob of
 * it.
 */
public class MobType implements MythicMob, SkillHolder, MenuData<MobMenuContext> {

    @Getter private final MobExecutor manager;
    @Getter private final Pack pack;
    @Getter private final File file;
    @Getter private final String internalName;
    @Getter private final MythicConfig config;

    @Getter private String entityTypeString;
    @Getter private MythicEntityType entityType;
    @Getter private BukkitEntityType mythicEntity;

    @Getter @Setter private PlaceholderString displayName;
    @Getter private String faction;
    @Getter private DespawnMode despawnMode;
    @Getter private String eggDisplay;
    @Getter private MobModel model;

    private PlaceholderDouble health;
    private PlaceholderDouble damage;
    private PlaceholderDouble armor;
    private PlaceholderDouble movementSpeed;
    private PlaceholderDouble flyingSpeed;
    private double reviveHealth;
    private double knockbackResistance;
    private double attackSpeed;
    private double followRange;

    @Getter private double perLevelHealth;
    @Getter private double perLevelDamage;
    @Getter private double perLevelPower;
    @Getter private double perLevelArmor;
    private double perLevelSpeed;
    private double perLevelKnockbackResistance;
    private double perLevelAttackSpeed;

    @Getter private final Map<String, PlaceholderDouble> stats = new LinkedHashMap<>();
    @Getter private final Map<String, Double> damageModifiers = new HashMap<>();
    @Getter private final Map<String, Double> entityDamageModifiers = new HashMap<>();

    @Getter private Boolean optionLockPitch;
    @Getter private String aiNavigator;
    @Getter private boolean usingTimers = false;
    @Getter private int noDamageTicks;
    @Getter private int maxAttackRange;
    @Getter private int maxAttackableRange;
    @Getter private int maxThreatDistance;
    @Getter private boolean useCustomNameplate;
    @Getter private Boolean repeatAllSkills;
    @Getter private Boolean preventOtherDrops;
    @Getter private Boolean preventRandomEquipment;
    @Getter private Boolean preventLeashing;
    @Getter private Boolean preventRename;
    @Getter private Boolean preventEndermanTeleport;
    @Getter private Boolean preventItemPickup;
    @Getter private Boolean preventSilverfishInfection;
    @Getter private Boolean preventSunburn;
    @Getter private Boolean preventExploding;
    @Getter private Boolean preventMobKillDrops;
    @Getter private Boolean preventTransformation;
    @Getter private Boolean preventMounts;
    @Getter private Boolean preventVanillaDamage;
    @Getter private Boolean passthroughDamage;
    @Getter private Boolean applyInvisibility;
    @Getter private Boolean digOutOfGround;
    @Getter private Boolean usesHealthBar;
    @Getter private boolean optionAsyncPathfinding;

    @Getter private double spawnVelocityX;
    @Getter private double spawnVelocityXMax;
    @Getter private double spawnVelocityY;
    @Getter private double spawnVelocityYMax;
    @Getter private double spawnVelocityZ;
    @Getter private double spawnVelocityZMax;
    @Getter private Boolean spawnVelocityXRange;
    @Getter private Boolean spawnVelocityYRange;
    @Getter private Boolean spawnVelocityZRange;

    @Getter private PlaceholderString disguise;
    @Getter private boolean fakePlayer;
    private boolean invincible;
    private boolean threatTable;
    private boolean immunityTable;
    private boolean threatTableUseDamageTaken;
    private boolean threatTableDecaysUnreachable;
    private boolean interactable;
    private boolean showHealthInChat;
    private boolean showNameOnDamaged;
    @Getter private float speechBubbleOffset;

    @Getter private List<String> levelModifiers = new ArrayList<>();
    private List<String> aiGoalSelectors = new ArrayList<>();
    private List<String> aiTargetSelectors = new ArrayList<>();
    private List<String> killMessages = new ArrayList<>();

    private boolean bossBarEnabled;
    private PlaceholderString bossBarTitle;
    private int bossBarRange;
    private String bossBarColor;
    private String bossBarStyle;

    private List<String> dropLines = new ArrayList<>();
    private List<String> equipmentLines = new ArrayList<>();
    @Getter private DropTable dropTable;
    @Getter private DropTable equipmentTable;
    private List<Map.Entry<EquipSlot, DropTable>> equipmentSlots = new ArrayList<>();

    // Fancy drops
    @Getter private DropMethod dropMethod = DropMethod.VANILLA;
    @Getter private boolean dropsPerPlayer;
    @Getter private double dropsPerPlayerRequiredDamagePercent;
    @Getter private Boolean damageLeaderboard = false;
    @Getter private Boolean showChatLeaderboardOnDeath = false;
    @Getter private Boolean showHologramLeaderboardOnDeath = false;
    @Getter private List<String> fancyDropChatMessage = new ArrayList<>();
    @Getter private List<String> fancyDropHologramMessage = new ArrayList<>();
    @Getter private long hologramLeaderboardTimeout;
    @Getter private Boolean dropsAreClientsideByDefault = false;
    @Getter private Boolean dropsDoLootsplosion = false;
    @Getter private Boolean dropsGlowByDefault = false;
    @Getter private Boolean dropsHaveVFXByDefault = false;
    @Getter private Boolean dropsHaveBeamByDefault = false;
    @Getter private Boolean dropsShowNameByDefault = false;
    @Getter private Material dropsItemVFXMaterial;
    @Getter private int dropsItemVFXModel;

    @Getter private TotemConfig totemConfig;
    @Getter private VariableRegistry defaultVariables = new VariableRegistry();

    private final Map<SkillTrigger, Queue<SkillMechanic>> skills = new HashMap<>();
    private final Map<String, Queue<SkillMechanic>> signalSkills = new HashMap<>();
    private final Queue<SkillMechanic> timerSkills = new ConcurrentLinkedQueue<>();
    private List<String> skillLines = new ArrayList<>();

    /**
     * Reads the config immediately; skills, drops and equipment are built later, in the second
     * pass.
     */
    public MobType(MobExecutor manager, Pack pack, File file, String internalName, MythicConfig config) {
        this.manager = manager;
        this.pack = pack;
        this.file = file;
        this.internalName = internalName;
        this.config = config;
        load();
    }

    public MythicBukkit getPlugin() {
        return MythicBukkit.inst();
    }

    /**
     * Returns null when the key is absent, so an unset option can be told apart from an explicit
     * false.
     */
    private Boolean optionalBoolean(String key) {
        return config.isSet(key) ? config.getBoolean(key) : null;
    }

    private void load() {
        this.entityTypeString = config.getString(new String[] { "Type", "MobType" }, "ZOMBIE", "Entity");
        this.entityType = MythicEntityType.get(entityTypeString);
        // An unknown type falls back to ZOMBIE. The error is logged only when the name is neither
        // another mob type's name nor this mob's own name.
        if (entityType == null) {
            if (manager.getMythicMob(entityTypeString).isEmpty() && !entityTypeString.equalsIgnoreCase(internalName)) {
                MythicLogger.errorMobConfig(this, config, "Invalid entity type '" + entityTypeString + "', using ZOMBIE");
            }
            this.entityType = MythicEntityType.ZOMBIE;
        }
        // A type built from the config takes precedence; otherwise the entity type makes a fresh
        // one. newInstance may give null, and spawn then refuses to spawn this mob.
        this.mythicEntity = BukkitEntityType.getMythicEntity(config);
        if (this.mythicEntity == null) {
            this.mythicEntity = entityType.newInstance();
            if (this.mythicEntity != null) {
                this.mythicEntity.instantiate(config);
            }
        }

        this.displayName = config.getPlaceholderString(new String[] { "Display", "DisplayName" }, null);
        this.faction = config.getString("Faction", null);
        final ConfigExecutor settings = getPlugin().getConfiguration();
        // Without a Despawn option, the server-wide despawn default is passed to DespawnMode.get
        // as a string.
        this.despawnMode = DespawnMode.get(config.getString(new String[] { "Despawn", "Options.Despawn" }, String.valueOf(settings.getMobsDespawnByDefault())));
        this.eggDisplay = config.getString("Egg.Display", null);

        this.health = config.getPlaceholderDouble(new String[] { "Health" }, null);
        this.damage = config.getPlaceholderDouble(new String[] { "Damage" }, null);
        this.armor = config.getPlaceholderDouble(new String[] { "Armor" }, null);
        this.movementSpeed = config.getPlaceholderDouble(new String[] { "Options.MovementSpeed" }, null, "MovementSpeed");
        this.flyingSpeed = config.getPlaceholderDouble(new String[] { "Options.FlyingSpeed" }, null, "FlyingSpeed");
        this.reviveHealth = config.getDouble("Options.ReviveHealth", 0D);
        this.knockbackResistance = config.getDouble("Options.KnockbackResistance", 0D);
        this.attackSpeed = config.getDouble("Options.AttackSpeed", 0D);
        this.followRange = config.getDouble("Options.FollowRange", 0D);

        this.perLevelHealth = config.getDouble("LevelModifiers.Health", 0D);
        this.perLevelDamage = config.getDouble("LevelModifiers.Damage", 0D);
        this.perLevelPower = config.getDouble("LevelModifiers.Power", 0D);
        this.perLevelArmor = config.getDouble("LevelModifiers.Armor", 0D);
        this.perLevelSpeed = config.getDouble("LevelModifiers.MovementSpeed", 0D);
        this.perLevelKnockbackResistance = config.getDouble("LevelModifiers.KnockbackResistance", 0D);
        this.perLevelAttackSpeed = config.getDouble("LevelModifiers.AttackSpeed", 0D);
        this.levelModifiers = new ArrayList<>(config.getKeys("LevelModifiers"));

        for (String stat : config.getKeys("Stats")) {
            // Stat keys are upper-cased with Locale.ROOT so the key does not depend on the server
            // locale. An entry without a value defaults to "0".
            stats.put(stat.toUpperCase(Locale.ROOT), config.getPlaceholderDouble("Stats." + stat, "0"));
        }
        readModifiers(config.getStringList("DamageModifiers"), damageModifiers);
        readModifiers(config.getStringList("EntityDamageModifiers"), entityDamageModifiers);

        this.optionLockPitch = optionalBoolean("Options.LockPitch");
        this.aiNavigator = config.getString("AINavigator", null);
        this.noDamageTicks = config.getInteger("Options.NoDamageTicks", 10);
        this.maxAttackRange = config.getInteger("Options.MaxAttackRange", 64);
        this.maxAttackableRange = config.getInteger("Options.MaxAttackableRange", 64);
        this.maxThreatDistance = config.getInteger("Modules.ThreatTable.MaxDistance", 64);
        this.useCustomNameplate = config.getBoolean("Nameplate.Enabled", false);
        this.repeatAllSkills = optionalBoolean("Options.RepeatAllSkills");
        this.preventOtherDrops = config.getBoolean("Options.PreventOtherDrops", settings.getPreventOtherDropsByDefault());
        this.preventRandomEquipment = optionalBoolean("Options.PreventRandomEquipment");
        this.preventLeashing = optionalBoolean("Options.PreventLeashing");
        this.preventRename = optionalBoolean("Options.PreventRenaming");
        this.preventEndermanTeleport = optionalBoolean("Options.PreventTeleporting");
        this.preventItemPickup = optionalBoolean("Options.PreventItemPickup");
        this.preventSilverfishInfection = optionalBoolean("Options.PreventSilverfishInfection");
        this.preventSunburn = optionalBoolean("Options.PreventSunburn");
        this.preventExploding = optionalBoolean("Options.PreventExploding");
        this.preventMobKillDrops = optionalBoolean("Options.PreventMobKillDrops");
        this.preventTransformation = optionalBoolean("Options.PreventTransformation");
        this.preventMounts = optionalBoolean("Options.PreventMounts");
        this.preventVanillaDamage = config.getBoolean("Options.PreventVanillaDamage", settings.getPreventVanillaDamageByDefault());
        this.passthroughDamage = config.getBoolean("Options.PassthroughDamage", false);
        this.applyInvisibility = optionalBoolean("Options.Invisible");
        this.digOutOfGround = config.getBoolean("Options.DigOutOfGround", false);
        this.usesHealthBar = optionalBoolean("Options.HealthBar");
        this.optionAsyncPathfinding = config.getBoolean("Options.AsyncPathfinding", false);

        this.spawnVelocityXRange = readVelocity("X", 0);
        this.spawnVelocityYRange = readVelocity("Y", 1);
        this.spawnVelocityZRange = readVelocity("Z", 2);

        this.disguise = config.getPlaceholderString("Disguise", null);
        this.fakePlayer = config.getBoolean("Options.FakePlayer", false);
        this.invincible = config.getBoolean("Options.Invincible", false);
        // Modules.ThreatTable may be a plain boolean or a section. When it is a section, its
        // Enabled key supplies the default.
        this.threatTable = config.getBoolean("Modules.ThreatTable", config.getBoolean("Modules.ThreatTable.Enabled", false));
        this.immunityTable = config.getBoolean("Modules.ImmunityTable", false);
        this.threatTableUseDamageTaken = config.getBoolean("Modules.ThreatTable.UseDamageTaken", true);
        this.threatTableDecaysUnreachable = config.getBoolean("Modules.ThreatTable.DecayUnreachable", true);
        this.interactable = config.getBoolean("Options.Interactable", false);
        this.showHealthInChat = config.getBoolean("Options.ShowHealth", false);
        this.showNameOnDamaged = config.getBoolean("Options.ShowNameOnDamaged", false);
        this.speechBubbleOffset = config.getFloat("SpeechBubbles.Offset", 0F);

        this.aiGoalSelectors = config.getStringList("AIGoalSelectors");
        this.aiTargetSelectors = config.getStringList("AITargetSelectors");
        this.killMessages = config.getStringList("KillMessages");

        this.bossBarEnabled = config.getBoolean("BossBar.Enabled", false);
        this.bossBarTitle = config.getPlaceholderString("BossBar.Title", internalName);
        this.bossBarRange = config.getInteger("BossBar.Range", 64);
        this.bossBarColor = config.getString("BossBar.Color", "RED");
        this.bossBarStyle = config.getString("BossBar.Style", "SOLID");

        this.dropLines = config.getStringList("Drops");
        this.equipmentLines = config.getStringList("Equipment");

        try {
            // An unknown DropMethod is logged and VANILLA is used instead.
            this.dropMethod = DropMethod.valueOf(config.getString("DropOptions.DropMethod", settings.getDefaultDropMethod().name()).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            MythicLogger.errorMobConfig(this, config, "Invalid DropMethod");
            this.dropMethod = DropMethod.VANILLA;
        }
        this.dropsPerPlayer = config.getBoolean("DropOptions.PerPlayerDrops", settings.isMobDropsPerPlayer());
        this.dropsPerPlayerRequiredDamagePercent = config.getDouble("DropOptions.RequiredDamagePercent", settings.getMobDropsPerPlayerRequiredDamagePercent());
        // Per-player drops always turn the damage leaderboard on, whatever DamageLeaderboard says.
        this.damageLeaderboard = dropsPerPlayer || config.getBoolean("DropOptions.DamageLeaderboard", false);
        this.showChatLeaderboardOnDeath = config.getBoolean("DropOptions.ShowDeathChatMessage", false);
        this.showHologramLeaderboardOnDeath = config.getBoolean("DropOptions.ShowDeathHologram", false);
        this.fancyDropChatMessage = config.getStringList("DropOptions.DeathChatMessage", settings.getMobDropsDefaultChatMessage());
        this.fancyDropHologramMessage = config.getStringList("DropOptions.DeathHologramMessage", settings.getMobDrosDefaultDeathHologram());
        this.hologramLeaderboardTimeout = config.getInteger("DropOptions.HologramTimeout", settings.getHologramLeaderboardTimeout());
        this.dropsAreClientsideByDefault = config.getBoolean("DropOptions.ClientSideDrops", settings.isMobDropsAreClientside());
        this.dropsDoLootsplosion = config.getBoolean("DropOptions.Lootsplosion", settings.isMobDropsDoLoopslosion());
        this.dropsGlowByDefault = config.getBoolean("DropOptions.ItemGlowByDefault", settings.isMobDropsDoItemGlow());
        this.dropsHaveVFXByDefault = config.getBoolean("DropOptions.ItemVFXByDefault", settings.isMobDropsDoItemVFX());
        this.dropsHaveBeamByDefault = config.getBoolean("DropOptions.ItemBeamByDefault", settings.isMobDropsDoItemBeam());
        this.dropsShowNameByDefault = config.getBoolean("DropOptions.HologramItemNames", settings.isMobDropsDoNameHologram());
        final Material vfxMaterial = Material.matchMaterial(config.getString("DropOptions.ItemVFX.Material", settings.getMobDropsItemVFXMaterial().name()));
        // An unknown material name falls back to the server-wide default material.
        this.dropsItemVFXMaterial = vfxMaterial == null ? settings.getMobDropsItemVFXMaterial() : vfxMaterial;
        this.dropsItemVFXModel = config.getInteger("DropOptions.ItemVFX.Model", settings.getMobDropsItemVFXModel());

        if (config.isConfigurationSection("Totem")) {
            this.totemConfig = new TotemConfig(this, config.getNestedConfig("Totem"));
        }

        for (String key : config.getKeys("Variables")) {
            final String path = "Variables." + key;
            // Whole numbers are checked first so they stay ints. Anything that is neither an int
            // nor a double is stored as a string.
            if (config.isInt(path)) this.defaultVariables.putInt(key, config.getInt(path));
            else if (config.isDouble(path)) this.defaultVariables.putDouble(key, config.getDouble(path));
            else this.defaultVariables.putString(key, config.getString(path));
        }

        this.skillLines = config.getStringList("Skills");
        // Skills, drops and equipment may refer to other types, items and tables; they are read
        // once every type exists.
        manager.queueSecondPass(this::buildCache);
    }

    /**
     * Reads Options.SpawnVelocity<axis> into that axis's min and max (index 0 is X, 1 is Y,
     * anything else is Z) and returns whether it is a range. "0.2 to 0.8" gives min 0.2, max 0.8
     * and true; "0.5" gives 0.5 for both and false. An unset or unparsable value returns false and
     * leaves the axis at 0.
     */
    private Boolean readVelocity(String axis, int index) {
        final String value = config.getString("Options.SpawnVelocity" + axis, null);
        if (value == null) {
            return false;
        }
        double min;
        double max;
        // Any value containing "to" is split as a range, and whitespace around each bound is
        // trimmed.
        boolean range = value.contains("to");
        try {
            if (range) {
                final String[] split = value.split("to");
                min = Double.parseDouble(split[0].trim());
                max = Double.parseDouble(split[1].trim());
            } else {
                min = max = Double.parseDouble(value.trim());
            }
        } catch (NumberFormatException ex) {
            MythicLogger.errorMobConfig(this, config, "Invalid SpawnVelocity" + axis + ": " + value);
            return false;
        }
        switch (index) {
            case 0 -> { spawnVelocityX = min; spawnVelocityXMax = max; }
            case 1 -> { spawnVelocityY = min; spawnVelocityYMax = max; }
            default -> { spawnVelocityZ = min; spawnVelocityZMax = max; }
        }
        return range;
    }

    /**
     * Reads lines of the form "NAME value"; for example, "FIRE 0.5" maps FIRE to 0.5. Lines with
     * fewer than two words or a non-numeric value are skipped, and a later line for the same name
     * overwrites an earlier one.
     */
    private static void readModifiers(List<String> lines, Map<String, Double> into) {
        for (String line : lines) {
            final String[] split = line.trim().split(" ");
            if (split.length < 2) continue;
            try {
                into.put(split[0].toUpperCase(Locale.ROOT), Double.parseDouble(split[1]));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    public void buildCache() {
        this.dropTable = new DropTable(file == null ? internalName : file.getName(), internalName, dropLines);
        // An equipment line is "item slot"; the table holds the items, each line puts its item in its slot.
        final String source = file == null ? internalName : file.getName();
        // Holds every equipment item in one table. Spawning only uses it to check that there is
        // any equipment before rolling the per-slot tables.
        this.equipmentTable = new DropTable(source, internalName + "_Equipment", equipmentLines.stream().map(l -> l.trim().split(" ")[0]).toList());
        this.equipmentSlots = new ArrayList<>();
        for (String line : equipmentLines) {
            final String[] split = line.trim().split(" ");
            // A line without a slot word equips the main hand.
            equipmentSlots.add(Map.entry(EquipSlot.of(split.length > 1 ? split[1] : "HAND"), new DropTable(source, internalName + "_Equipment", List.of(split[0]))));
        }

        // Emptied first so that running buildCache again rebuilds the skill queues instead of
        // adding each line twice.
        skills.clear();
        signalSkills.clear();
        timerSkills.clear();
        for (String line : skillLines) {
            final SkillMechanic mechanic = getPlugin().getSkillManager().getMechanic(pack, file, this, MythicLineConfigImpl.unparseBlock(line.trim()));
            // A line that yields no mechanic is logged and skipped, and the remaining lines still
            // load.
            if (mechanic == null) {
                MythicLogger.errorMobConfig(this, config, "Could not load skill line: " + line);
                continue;
            }
            final SkillTrigger trigger = mechanic.getTrigger();
            // A timer skill marks the type as using timers and goes only into the timer queue,
            // never into the trigger map that executeSkills reads.
            if (trigger == SkillTriggers.TIMER) {
                this.usingTimers = true;
                timerSkills.add(mechanic);
            } else if (trigger == SkillTriggers.SIGNAL) {
                // Signal names are stored upper-cased, and a missing argument becomes the empty
                // name. executeSignalSkill normalizes the same way, so signal lookup ignores case.
                final String signal = mechanic.getTriggerArgument() == null ? "" : mechanic.getTriggerArgument().toUpperCase(Locale.ROOT);
                signalSkills.computeIfAbsent(signal, k -> new ConcurrentLinkedQueue<>()).add(mechanic);
                // Also filed under SIGNAL so that hasSkills(SIGNAL) and getSkills(SIGNAL) count
                // it. executeSkills skips this queue.
                skills.computeIfAbsent(trigger, k -> new ConcurrentLinkedQueue<>()).add(mechanic);
            } else {
                skills.computeIfAbsent(trigger, k -> new ConcurrentLinkedQueue<>()).add(mechanic);
            }
        }
    }

    /* ---------------------------------------------------------------- spawning */

    @Override
    public ActiveMob spawn(AbstractLocation location, double level, SpawnReason spawnReason) {
        return spawn(location, level, spawnReason, null, null);
    }

    @Override
    public ActiveMob spawn(AbstractLocation location, double level, SpawnReason spawnReason, Consumer<Entity> onSpawn) {
        return spawn(location, level, spawnReason, onSpawn, null);
    }

    @Override
    public ActiveMob spawn(AbstractLocation location, double level, SpawnReason spawnReason, Consumer<Entity> onSpawn, MythicSpawner mythicSpawner) {
        if (mythicEntity == null) {
            MythicLogger.errorMobConfig(this, config, "Cannot spawn mob: no entity type");
            return null;
        }
        // NaN and levels below 1 become level 1, the lowest level the per-level scaling assumes,
        // so growth is never negative.
        if (Double.isNaN(level) || level < 1) {
            level = 1;
        }
        final Location spawnLocation = BukkitAdapter.adapt(location);
        final double mobLevel = level;
        final Entity entity = mythicEntity.spawn(spawnLocation, spawnReason, e -> {
            // The type and level tags are written before the caller's onSpawn runs, so onSpawn can
            // already read them from the entity.
            e.getPersistentDataContainer().set(MobKeys.TYPE, PersistentDataType.STRING, internalName);
            e.getPersistentDataContainer().set(MobKeys.LEVEL, PersistentDataType.DOUBLE, mobLevel);
            if (onSpawn != null) {
                onSpawn.accept(e);
            }
        });
        // A spawn that produced no entity returns null and registers nothing.
        if (entity == null) {
            return null;
        }
        mythicEntity.applyOptions(entity);

        final AbstractEntity abstractEntity = BukkitAdapter.adapt(entity);
        final ActiveMob am = new ActiveMob(entity.getUniqueId(), abstractEntity, this, level);
        am.setSpawnLocation(location);
        if (mythicSpawner != null) {
            am.setSpawner(mythicSpawner);
            entity.getPersistentDataContainer().set(MobKeys.SPAWNER, PersistentDataType.STRING, mythicSpawner.getInternalName());
        }
        // Registered before options, equipment and skills are applied, so the mob is already
        // active while they run.
        manager.registerActiveMob(am);

        // Options read with optionalBoolean are null when unset, and Boolean.TRUE.equals treats
        // that null as off.
        if (Boolean.TRUE.equals(preventRandomEquipment) && entity instanceof LivingEntity living) living.getEquipment().clear();
        if (Boolean.TRUE.equals(applyInvisibility) && entity instanceof LivingEntity living) living.setInvisible(true);
        // Disguised only when a Disguise is set and LibsDisguises is loaded. The disguise text is
        // resolved for this particular mob.
        if (disguise != null && CompatibilityManager.LibsDisguises != null) {
            DisguiseAPI.disguiseEntity(entity, CompatibilityManager.LibsDisguises.getParsedDisguise(disguise.get(am)));
        }
        applyMobOptions(am, level);
        applyMobVolatileOptions(am);
        applySpawnModifiers(am);
        am.setShowCustomNameplate(useCustomNameplate);
        if (Boolean.TRUE.equals(usesHealthBar)) am.showHealthBar();

        // Runs last, after stats, equipment, velocity and nameplate are in place, so SPAWN skills
        // act on the finished mob.
        am.executeSkills(SkillTriggers.SPAWN, null);
        return am;
    }

    @Override
    public ActiveMob applyMobOptions(ActiveMob am, double level) {
        final AbstractEntity entity = am.getEntity();
        if (entity == null) {
            return am;
        }
        if (health != null) {
            final double hp = getHealth(am);
            entity.setHealthAndMax(hp);
        }
        if (damage != null) {
            entity.setDamage(getDamage(am));
        }
        if (armor != null) {
            entity.setArmor(getArmor(am));
        }
        if (movementSpeed != null) {
            entity.setMovementSpeed(getMovementSpeed(am));
        }
        if (flyingSpeed != null) {
            entity.setFlyingSpeed(getFlyingSpeed(am));
        }
        // Knockback resistance is set when either the base or its per-level growth is positive, so
        // growth alone still applies.
        if (knockbackResistance > 0 || perLevelKnockbackResistance > 0) {
            entity.setKnockbackResistance(getKnockbackResistance(level));
        }
        // Attack speed is only set when a base above 0 is configured.
        if (attackSpeed > 0) {
            entity.setAttackSpeed(getAttackSpeed(level));
        }
        if (followRange > 0) {
            entity.setFollowRange(followRange);
        }
        if (displayName != null) {
            am.setDisplayName(displayName.get(am));
            entity.setAlwaysShowName(config.getBoolean("Options.AlwaysShowName", false));
        }
        // A stat's MobLeveling.ScalingEquations entry gives its value at the mob's level (l) from the one it is set to (v)
        stats.forEach((key, value) -> getPlugin().getStatManager().getStat(key).ifPresent(stat -> am.getStatRegistry().putBaseValue(stat, getPlugin().getConfiguration().getStatScalingEquation(stat)
                .map(equation -> new Expression(equation).setVariable("l", level).setVariable("v", value.get(am)).evaluate()).orElse(value.get(am)))));
        entity.setNoDamageTicks(noDamageTicks);
        if (despawnMode != null) {
            entity.setRemoveWhenFarAway(despawnMode.getDespawnWithoutNearbyPlayers());
        }
        return am;
    }

    @Override
    public ActiveMob applyMobVolatileOptions(ActiveMob am) {
        // The AI options go to the AI handler of the running version (the disabled one has no AI).
        if (!aiGoalSelectors.isEmpty() || !aiTargetSelectors.isEmpty()) reapplyAIGoalSelectors(am);
        if (aiNavigator != null) getPlugin().getVolatileCodeHandler().getAIHandler().setNavigationController(am.getEntity(), aiNavigator);
        return am;
    }

    @Override
    public ActiveMob applySpawnModifiers(ActiveMob am) {
        final Entity entity = BukkitAdapter.adapt(am.getEntity());
        // Velocity is only set when some axis has a nonzero bound, so mobs without SpawnVelocity
        // keep whatever motion the spawn gave them.
        if (spawnVelocityXRange != null && (spawnVelocityX != 0 || spawnVelocityY != 0 || spawnVelocityZ != 0
                || spawnVelocityXMax != 0 || spawnVelocityYMax != 0 || spawnVelocityZMax != 0)) {
            // A range picks uniformly between its bounds: min 0.2 and max 0.8 give 0.2 + r * 0.6
            // for r in [0, 1). A single value is used as is.
            final double x = Boolean.TRUE.equals(spawnVelocityXRange) ? spawnVelocityX + Math.random() * (spawnVelocityXMax - spawnVelocityX) : spawnVelocityX;
            final double y = Boolean.TRUE.equals(spawnVelocityYRange) ? spawnVelocityY + Math.random() * (spawnVelocityYMax - spawnVelocityY) : spawnVelocityY;
            final double z = Boolean.TRUE.equals(spawnVelocityZRange) ? spawnVelocityZ + Math.random() * (spawnVelocityZMax - spawnVelocityZ) : spawnVelocityZ;
            entity.setVelocity(new Vector(x, y, z));
        }
        if (equipmentTable != null && equipmentTable.hasDrops()) {
            // Each equipment line rolls its own one-item table and fills its own slot. A roll that
            // yields no item leaves that slot as it was.
            for (Map.Entry<EquipSlot, DropTable> slot : equipmentSlots) {
                final AbstractItemStack item = slot.getValue().generate(new DropMetadataImpl(am, null)).getSingleItem();
                if (item != null) slot.getKey().equip(am.getEntity(), item);
            }
        }
        return am;
    }

    /* ---------------------------------------------------------------- skills */

    @Override
    public void executeSkills(SkillTrigger trigger, SkillMetadata data) {
        final Queue<SkillMechanic> queue = skills.get(trigger);
        if (queue == null) {
            return;
        }
        for (SkillMechanic mechanic : queue) {
            // Signal mechanics sit in this queue too, so hasSkills and getSkills report them, but
            // they only run through executeSignalSkill with a matching signal name. A SIGNAL
            // trigger here runs nothing.
            if (trigger == SkillTriggers.SIGNAL) {
                continue;
            }
            if (mechanic.isUsableFromCaster(data)) {
                // Each mechanic gets its own deep copy of the metadata, so what one mechanic
                // changes on it does not reach the next one in the queue.
                mechanic.execute(data.deepClone());
            }
        }
    }

    @Override
    public void executeSignalSkill(String signal, SkillMetadata data) {
        // A null signal looks up the empty name, which is where signal skills without an argument
        // are filed.
        final Queue<SkillMechanic> queue = signalSkills.get(signal == null ? "" : signal.toUpperCase(Locale.ROOT));
        if (queue == null) {
            return;
        }
        for (SkillMechanic mechanic : queue) {
            if (mechanic.isUsableFromCaster(data)) {
                mechanic.execute(data.deepClone());
            }
        }
    }

    @Override
    public Queue<SkillMechanic> getSkills(SkillTrigger trigger) {
        // Without skills for the trigger, this returns a new empty queue on each call, and adding
        // to that queue registers nothing.
        final Queue<SkillMechanic> queue = skills.get(trigger);
        return queue == null ? new LinkedList<>() : queue;
    }

    @Override
    public boolean hasSkills(SkillTrigger trigger) {
        final Queue<SkillMechanic> queue = skills.get(trigger);
        return queue != null && !queue.isEmpty();
    }

    @Override
    public Queue<SkillMechanic> getTimerSkills() {
        return timerSkills;
    }

    /* ---------------------------------------------------------------- attributes */

    private double scaled(PlaceholderDouble base, double perLevel, ActiveMob am, double def) {
        // An unset attribute uses def, the fallback each getter passes in.
        final double value = base == null ? def : base.get(am);
        final double level = am == null ? 1 : am.getLevel();
        // Grows linearly from level 1. For example, base 20 with 5 per level gives 20 + 5 * 2 = 30
        // at level 3. Levels below 1 add nothing, and without a mob the level counts as 1.
        return value + perLevel * Math.max(0, level - 1);
    }

    @Override
    public PlaceholderDouble getAttrHealth() {
        return health;
    }

    @Override
    public void setAttrHealth(PlaceholderDouble value) {
        this.health = value;
    }

    @Override
    public PlaceholderDouble getAttrDamage() {
        return damage;
    }

    @Override
    public void setAttrDamage(PlaceholderDouble value) {
        this.damage = value;
    }

    @Override
    public PlaceholderDouble getAttrArmor() {
        return armor;
    }

    @Override
    public void setAttrArmor(PlaceholderDouble value) {
        this.armor = value;
    }

    @Override
    public PlaceholderDouble getAttrMovementSpeed() {
        return movementSpeed;
    }

    @Override
    public void setAttrMovementSpeed(PlaceholderDouble value) {
        this.movementSpeed = value;
    }

    @Override
    public double getArmor(ActiveMob mob) {
        return scaled(armor, perLevelArmor, mob, 0D);
    }

    @Override
    public double getDamage(ActiveMob am) {
        return scaled(damage, perLevelDamage, am, 0D);
    }

    @Override
    public double getMovementSpeed(ActiveMob am) {
        return scaled(movementSpeed, perLevelSpeed, am, 0.2D);
    }

    @Override
    public double getReviveHealth(ActiveMob am) {
        // A ReviveHealth of zero or below means the mob revives at its full level-scaled health.
        return reviveHealth > 0 ? reviveHealth : getHealth(am);
    }

    @Override
    public double getFlyingSpeed(ActiveMob am) {
        // Per-level growth is fixed at 0 here, so flying speed stays at the configured value (0.4
        // if unset) at every level.
        return scaled(flyingSpeed, 0D, am, 0.4D);
    }

    @Override
    public double getKnockbackResistance(double level) {
        // Capped at 1. For example, base 0.2 with 0.1 per level gives 0.6 at level 5, while level
        // 10 would give 1.1 and returns 1.0. Attack speed below has no cap.
        return Math.min(1D, knockbackResistance + perLevelKnockbackResistance * Math.max(0, level - 1));
    }

    @Override
    public double getAttackSpeed(double level) {
        return attackSpeed + perLevelAttackSpeed * Math.max(0, level - 1);
    }

    /**
     * The configured damage, or else the default attack damage of the entity type.
     */
    @Override
    public PlaceholderDouble getDamage() {
        if (damage != null) {
            return damage;
        }
        final double def = entityType == null ? 0D : entityType.getDefaultValue("attack_damage", 0D);
        return PlaceholderDouble.of(String.valueOf(def));
    }

    /**
     * The configured armor, or else the default armor of the entity type.
     */
    @Override
    public PlaceholderDouble getArmor() {
        if (armor != null) {
            return armor;
        }
        final double def = entityType == null ? 0D : entityType.getDefaultValue("armor", 0D);
        return PlaceholderDouble.of(String.valueOf(def));
    }

    /**
     * The configured health, or else the default health of the entity type.
     */
    @Override
    public PlaceholderDouble getHealth() {
        if (health != null) {
            return health;
        }
        final double def = entityType == null ? 20D : entityType.getDefaultValue("max_health", 20D);
        return PlaceholderDouble.of(String.valueOf(def));
    }

    @Override
    public double getHealth(ActiveMob am) {
        return scaled(health, perLevelHealth, am, 20D);
    }

    @Override
    public void setEntityType(MythicEntityType newType) {
        this.entityType = newType;
        this.entityTypeString = newType.name();
        // The new type always gets a fresh entity built from this type's config, replacing
        // whatever load chose.
        this.mythicEntity = newType.newInstance();
        if (this.mythicEntity != null) {
            this.mythicEntity.instantiate(config);
        }
    }

    @Override
    public boolean hasFaction() {
        return faction != null;
    }

    @Override
    public void setFaction(String f) {
        this.faction = f;
    }

    @Override
    public boolean getIsInvincible() {
        return invincible;
    }

    @Override
    public boolean usesThreatTable() {
        return threatTable;
    }

    @Override
    public boolean usesImmunityTable() {
        return immunityTable;
    }

    @Override
    public boolean getThreatTableUseDamageTaken() {
        return threatTableUseDamageTaken;
    }

    @Override
    public boolean getThreatTableDecaysUnreachable() {
        return threatTableDecaysUnreachable;
    }

    @Override
    public List<String> getAIGoalSelectors() {
        return aiGoalSelectors;
    }

    @Override
    public List<String> getAITargetSelectors() {
        return aiTargetSelectors;
    }

    /**
     * Gives the entity of the mob its goal and target selectors again, e.g. after they changed.
     */
    public void reapplyAIGoalSelectors(ActiveMob am) {
        // Does nothing for a missing mob or entity, or for an entity that is not living.
        if (am == null || am.getEntity() == null) {
            return;
        }
        if (!(BukkitAdapter.adapt(am.getEntity()) instanceof LivingEntity living)) {
            return;
        }
        getPlugin().getVolatileCodeHandler().getAIHandler().addPathfinderGoals(living, aiGoalSelectors);
        getPlugin().getVolatileCodeHandler().getAIHandler().addTargetGoals(living, aiTargetSelectors);
    }

    @Override
    public boolean hasKillMessages() {
        return !killMessages.isEmpty();
    }

    @Override
    public PlaceholderString getKillMessage() {
        if (killMessages.isEmpty()) {
            return null;
        }
        // Picks an index from 0 to size - 1 with equal chance.
        return PlaceholderString.of(killMessages.get((int) (Math.random() * killMessages.size())));
    }

    @Override
    public boolean getIsInteractable() {
        return interactable;
    }

    @Override
    public boolean usesBossBar() {
        return bossBarEnabled;
    }

    @Override
    public int getBossBarRangeSquared() {
        // Squared so it can be compared with squared distances. The default of 64 gives 4096.
        return bossBarRange * bossBarRange;
    }

    @Override
    public Optional<AbstractBossBar> getBossBar() {
        if (!bossBarEnabled) {
            return Optional.empty();
        }
        AbstractBossBar.BarColor color;
        AbstractBossBar.BarStyle style;
        try {
            // Unknown colors and styles fall back to RED and SOLID instead of failing.
            color = AbstractBossBar.BarColor.valueOf(bossBarColor.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            color = AbstractBossBar.BarColor.RED;
        }
        try {
            style = AbstractBossBar.BarStyle.valueOf(bossBarStyle.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            style = AbstractBossBar.BarStyle.SOLID;
        }
        return Optional.ofNullable(getPlugin().getBootstrap().createBossBar(bossBarTitle.get(), color, style));
    }

    @Override
    public PlaceholderString getBossBarTitle() {
        return bossBarTitle;
    }

    @Override
    public boolean getShowHealthInChat() {
        return showHealthInChat;
    }

    @Override
    public boolean getShowNameOnDamaged() {
        return showNameOnDamaged;
    }

    /* ---------------------------------------------------------------- stats editing */

    public Optional<Double> getStatValue(StatType type) {
        final PlaceholderDouble value = stats.get(type.getKey());
        return value == null ? Optional.empty() : Optional.of(value.get());
    }

    public String getStatValueDisplay(StatType type) {
        final PlaceholderDouble value = stats.get(type.getKey());
        return value == null ? "-" : value.toString();
    }

    public void setStatValue(StatType type, String value) {
        // A null or blank value removes the stat from both the type and the file. Each call saves
        // the file.
        if (value == null || value.isBlank()) {
            stats.remove(type.getKey());
            config.set("Stats." + type.getKey(), null);
        } else {
            stats.put(type.getKey(), PlaceholderDouble.of(value));
            config.set("Stats." + type.getKey(), value);
        }
        config.save();
    }

    /* ---------------------------------------------------------------- egg */

    /**
     * A spawn egg of this mob: the MobEggs item, display (or the mob's Egg.Display), lore and model,
     * tagged MYTHIC_EGG with the mob's name, as the egg listeners look for.
     */
    public AbstractItemStack getEgg() {
        final ConfigExecutor settings = getPlugin().getConfiguration();
        // The egg's name and lore use the display name resolved without a mob, or the internal
        // name when no display is set. <mob.name> is replaced with this name.
        final String name = displayName == null ? internalName : displayName.get();
        final AbstractItemStack egg = BukkitAdapter.adapt(BukkitAdapter.adapt(settings.getDefaultMobEggItem()).clone())
                .setName(eggDisplay == null ? settings.getDefaultMobEggDisplay().get().replace("<mob.name>", name) : eggDisplay)
                .loreText(settings.getDefaultMobEggLore().stream().map(line -> line.get().replace("<mob.name>", name)).collect(Collectors.toList()));
        if (settings.getDefaultMobEggModel() != null) egg.itemModel(NamespacedKey.fromString(settings.getDefaultMobEggModel().get()));
        return BukkitAdapter.adapt(getPlugin().getVolatileCodeHandler().getItemHandler().addNBTData(BukkitAdapter.adapt(egg), "MYTHIC_EGG", new StringTag(internalName)));
    }

    /**
     * The mob's icon in the mob browser; a click opens its editor.
     */
    @Override
    public Icon<MobMenuContext> getIcon() {
        return IconBuilder.<MobMenuContext>create()
                .itemStack(BukkitAdapter.adapt(getEgg()))
                .name(internalName)
                .click((context, player) -> new MobEditorMenuContext(this, context).openMenu(player))
                .build();
    }

    @Override
    public int compareTo(MythicMob other) {
        // Orders by internal name, case-sensitively.
        return internalName.compareTo(other.getInternalName());
    }

    @Override
    public String toString() {
        return "MobType{" + internalName + "}";
    }
}
