/*
 * Keeps one registry of stat types, keyed by property node, for the whole plugin. Loading
 * registers the built-in Stats constants first, then each stat named in the pack stat config
 * files. It then hooks stat-change events so that attribute-mapped stats push their new value onto
 * the entity. Last, it initializes every stat and records which ones must always be applied.
 * Lookups resolve stat names to types and entities to the stat registry held by their player
 * profile or active mob. Unloading terminates and clears everything, so the next load rebuilds it
 * all.
 */
package io.lumine.mythic.core.skills.stats;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.stats.StatManager;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicStatChangeEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.NodeListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.constants.ConfigFileType;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.packs.PackExecutor;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.stats.types.CompositeStat;
import io.lumine.mythic.core.skills.stats.types.DamageBonusStat;
import io.lumine.mythic.core.skills.stats.types.DamageModifierStat;
import io.lumine.mythic.core.skills.stats.types.ProcStat;
import io.lumine.mythic.core.skills.stats.types.StaticStat;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

public class StatExecutor extends ReloadableModule<MythicBukkit> implements StatManager {
    private static final Map<String, Class<? extends StatType>> HARDCODED_STATS = new ConcurrentHashMap<>();

    /**
     * Each string this yields for a stat file is treated as one stat key and handed to
     * registerStat.
     */
    private static final NodeListProp STATS = Property.NodeList(Scope.STATS, "");
    /**
     * A stat entry without a Type setting is read as STATIC.
     */
    private static final StringProp STAT_TYPE = Property.String(Scope.STATS, "Type", "STATIC");

    @Getter private final Map<String, StatType> stats = Maps.newConcurrentMap();
    /**
     * Filled only by loadStats with stats whose base value is nonzero or that are flagged always
     * active; it is emptied on unload.
     */
    @Getter private final Collection<StatType> nonZeroBaseStats = Lists.newArrayList();

    public StatExecutor(MythicBukkit plugin) {
        super(plugin, false);
    }

    @Override
    public void load(MythicBukkit plugin) {
        // Built-ins are registered before config files, so a config node that reuses a built-in's
        // property node is skipped by registerStat's containsKey check.
        registerPrimaryStat(Stats.DODGE_NEGATION);
        registerPrimaryStat(Stats.BONUS_DAMAGE);
        registerPrimaryStat(Stats.CRITICAL_STRIKE_CHANCE);
        registerPrimaryStat(Stats.CRITICAL_STRIKE_DAMAGE);
        registerPrimaryStat(Stats.CRITICAL_STRIKE_RESILIENCE);
        registerPrimaryStat(Stats.PARRY_NEGATION);
        registerPrimaryStat(Stats.PERCENT_DAMAGE);
        registerPrimaryStat(Stats.DAMAGE_REDUCTION);
        registerPrimaryStat(Stats.DEFENSE);
        registerPrimaryStat(Stats.DODGE_CHANCE);
        registerPrimaryStat(Stats.HEALTH_REGENERATION);
        registerPrimaryStat(Stats.LIFESTEAL_CHANCE);
        registerPrimaryStat(Stats.LIFESTEAL_POWER);
        registerPrimaryStat(Stats.PARRY_CHANCE);
        registerPrimaryStat(Stats.PARRY_POWER);
        registerPrimaryStat(Stats.PARRY_COUNTERATTACK);
        registerPrimaryStat(Stats.SKILL_POWER);
        registerPrimaryStat(Stats.LOOT_BIAS);

        registerPrimaryStat(Stats.ATTACK_DAMAGE);
        registerPrimaryStat(Stats.ATTACK_SPEED);
        registerPrimaryStat(Stats.HEALTH);
        registerPrimaryStat(Stats.MOVEMENT_SPEED);
        registerPrimaryStat(Stats.SCALE);
        registerPrimaryStat(Stats.STEP_HEIGHT);

        registerPrimaryStat(Stats.ARMOR);
        registerPrimaryStat(Stats.ARMOR_TOUGHNESS);
        registerPrimaryStat(Stats.BURNING_TIME);
        registerPrimaryStat(Stats.EXPLOSION_KNOCKBACK_RESISTANCE);
        registerPrimaryStat(Stats.FALL_DAMAGE_MULTIPLIER);
        registerPrimaryStat(Stats.GRAVITY);
        registerPrimaryStat(Stats.JUMP_STRENGTH);
        registerPrimaryStat(Stats.KNOCKBACK_RESISTANCE);
        registerPrimaryStat(Stats.MOVEMENT_EFFICIENCY);
        registerPrimaryStat(Stats.OXYGEN_BONUS);
        registerPrimaryStat(Stats.SAFE_FALL_DISTANCE);
        registerPrimaryStat(Stats.SNEAKING_SPEED);
        registerPrimaryStat(Stats.WATER_MOVEMENT_EFFICIENCY);

        registerPrimaryStat(Stats.BLOCK_BREAK_SPEED);
        registerPrimaryStat(Stats.BLOCK_INTERACTION_RANGE);
        registerPrimaryStat(Stats.ENTITY_INTERACTION_RANGE);

        // Register stats defined in the pack stat config files
        for (final PackExecutor.ConfigFile configFile : getPlugin().getPackManager().getConfigFiles(ConfigFileType.STAT)) {
            // Within and across files the first definition of a key wins, and later duplicates are
            // ignored.
            for (final String node : STATS.fget(configFile.file())) {
                registerStat(configFile.file(), node);
            }
        }

        // Handle Attribute Modifiers
        Events.subscribe(MythicStatChangeEvent.class)
                .handler(event -> {
                    StatType stat = event.getStat();
                    if (stat instanceof AttributeMappedStat attributeMappedStat) {
                        // The event's new value is passed as the flat value, so the entity's
                        // attribute follows the stat's current total.
                        attributeMappedStat.applyAttribute(event.getCaster().getEntity(), event.getNewValue());
                    }
                })
                .bindWith(this);

        // This must come after all registrations, so that configured stats are initialized and
        // classified along with the built-ins.
        loadStats();
    }

    @Override
    public void unload() {
        // Each stat is terminated before the map is cleared, so no stat outlives the reload that
        // replaces it.
        for (final StatType stat : stats.values()) stat.terminate();
        stats.clear();
        nonZeroBaseStats.clear();
    }

    private void registerPrimaryStat(final StatType type) {
        if (stats.containsKey(type.getPropertyNode())) return;
        stats.put(type.getPropertyNode(), type);
    }
    private void registerStat(final File file, final String key) {
        if (stats.containsKey(key)) return;
        final String type = STAT_TYPE.fget(file, key);

        StatType stat = null;
        // Matching is case-insensitive because of toUpperCase. For example, "proc" builds a
        // ProcStat, while an unknown type such as "Foo" falls back to a StaticStat.
        switch (type.toUpperCase()) {
            case "COMPOSITE" -> stat = new CompositeStat(file, key);
            case "DAMAGE_MODIFIER" -> stat = new DamageModifierStat(file, key);
            case "DAMAGE_BONUS" -> stat = new DamageBonusStat(file, key);
            case "PROC" -> stat = new ProcStat(file, key);
            default -> stat = new StaticStat(file, key);
        }

        if (stat != null) stats.put(key, stat);
    }

    private void loadStats() {
        stats.values().forEach((stat) -> {
            stat.initialize(this);
            // For example, a stat with base 0.0 that is not always active is initialized but left
            // out of nonZeroBaseStats.
            if (stat.getBaseValue() != 0.0 || stat.isAlwaysActive()) nonZeroBaseStats.add(stat);
        });
    }

    @Override
    public Optional<StatType> getStat(String statName) {
        // An unknown name gives an empty Optional rather than null.
        return Optional.ofNullable(stats.getOrDefault(statName, null));
    }

    public StatType getStatOrRegisterStatic(final String statName) {
        // compute on the concurrent map keeps an existing stat unchanged. For a missing name it
        // creates a StaticStat from the name and stores it, so later getStat calls find it.
        return stats.compute(statName, (key, stat) -> stat == null ? new StaticStat(key) : stat);
    }

    @Override
    public Optional<StatRegistry> getStatRegistry(AbstractEntity entity) {
        // Players resolve through their profile and everything else through its active mob
        // instance. An entity with neither, such as a plain vanilla mob, yields empty.
        if (entity == null) return Optional.empty();

        // Handle non-mythic-mobs
        if (entity.isPlayer()) {
            final PlayerData profile = this.getPlugin().getPlayerManager().getProfile(entity.asPlayer());
            if (profile == null) return Optional.empty();
            final StatRegistry registry = profile.getStatRegistry();
            return Optional.of(registry);
        }

        final ActiveMob am = this.getPlugin().getMobManager().getMythicMobInstance(entity);
        if (am == null) return Optional.empty();
        return Optional.of(am.getStatRegistry());
    }

    /**
     * Uses the same lookup as getStatRegistry, but exposes the registry through the StatSnapshot
     * type.
     */
    public Optional<StatSnapshot> getStatRegistryAsSnapshot(AbstractEntity entity) {
        if (entity == null) return Optional.empty();

        // Handle non-mythic-mobs
        if (entity.isPlayer()) {
            final PlayerData profile = this.getPlugin().getPlayerManager().getProfile(entity.asPlayer());
            if (profile == null) return Optional.empty();
            final StatRegistry registry = profile.getStatRegistry();
            return Optional.of(registry);
        }

        final ActiveMob am = this.getPlugin().getMobManager().getMythicMobInstance(entity);
        if (am == null) return Optional.empty();
        return Optional.of(am.getStatRegistry());
    }
}
