/*
 * Builds and holds the table of stat types for the plugin as a reloadable module. On load it
 * registers the built-in stats, fires an event so other plugins can add theirs, adds a static stat
 * for each vanilla attribute not already covered, then reads stat nodes from pack config files; at
 * every step a node already in the table is kept and the newcomer dropped. It then subscribes to
 * stat change events to push new values of attribute-mapped stats onto entities, and finally
 * initializes every stat and caches those with a non-zero base or always-active flag. Unload
 * terminates and clears everything, so load must run again before lookups find stats. It also
 * resolves an entity's stat registry from a player profile or a mythic mob instance.
 */
package io.lumine.mythic.core.skills.stats;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.stats.StatManager;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.events.MythicStatChangeEvent;
import io.lumine.mythic.bukkit.events.MythicStatsRegistrationEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.NodeListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.constants.ConfigFileType;
import io.lumine.mythic.core.packs.PackExecutor;
import io.lumine.mythic.core.skills.stats.types.CompositeStat;
import io.lumine.mythic.core.skills.stats.types.DamageBonusStat;
import io.lumine.mythic.core.skills.stats.types.DamageModifierStat;
import io.lumine.mythic.core.skills.stats.types.MutatorStat;
import io.lumine.mythic.core.skills.stats.types.ProcStat;
import io.lumine.mythic.core.skills.stats.types.StaticStat;
import io.lumine.mythic.core.skills.stats.types.VanillaAttributeStat;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;

public class StatExecutor extends ReloadableModule<MythicBukkit> implements StatManager {

    private static final Map<String, Class<? extends StatType>> HARDCODED_STATS = new ConcurrentHashMap<>();

    /**
     * Read once per stat config file during load to list the stat nodes that file declares.
     */
    private static final NodeListProp STATS = Property.NodeList(Scope.STATS, "");
    /**
     * Per-node Type key, defaulting to STATIC, which chooses the stat class built in registerStat.
     */
    private static final StringProp STAT_TYPE = Property.String(Scope.STATS, "Type", "STATIC");

    // -------------------------------------------- //
    // Core Values & Reload
    // -------------------------------------------- //

    /** Registered stats, keyed by property node */
    private @Getter final Map<String, StatType> stats = Maps.newConcurrentMap();

    /**
     * Cached list of stats that have a non-zero base value or are always active */
    private @Getter final Collection<StatType> nonZeroBaseStats = Lists.newArrayList();

    /**
     * The stat table stays empty until load runs.
     */
    public StatExecutor(MythicBukkit plugin) {
    	super(plugin, false);
    }

    @Override
    public void load(MythicBukkit plugin) {
        // Built-in stats are registered first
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

        // These are registered before the vanilla attribute loop, so a vanilla attribute that
        // resolves to the same descriptor as one of their nodes is skipped there.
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

        // Allow other plugins to register their stats
        Events.call(new MythicStatsRegistrationEvent(this));

        // Register a stat for each vanilla attribute
        for (Attribute attribute : Registry.ATTRIBUTE) {
        	// Each attribute in the server registry gets a static stat unless its node or
        	// descriptor is already taken.
        	this.registerVanillaAttributeStat(attribute);
        }

        // Import custom stats
    	for (PackExecutor.ConfigFile configFile : getPlugin().getPackManager().getConfigFiles(ConfigFileType.STAT)) {
            // Config stats come after built-ins, event registrations and vanilla attributes, so a
            // config node reusing one of those names is ignored.
            for (String node : STATS.fget(configFile.file())) {
            	this.registerStat(configFile.file(), node);
            }
        }

    	// Bind an event for attribute mapped stats
    	var subscription = Events.subscribe(MythicStatChangeEvent.class);
    	// Only stats that map to an attribute are handled; all other stat changes fall through
    	// untouched.
    	subscription.handler(event -> {
    		var statType = event.getStat();
    		if (!(statType instanceof AttributeMappedStat amStat)) {
    			return;
    		}

    		var caster = event.getCaster();
    		var entity = caster.getEntity();
    		// A caster with no entity has nothing to apply the attribute to.
    		if (entity == null) {
    			return;
    		}

    		var newValue = event.getNewValue();
    		var entity2 = entity.getBukkitEntity();
    		if (entity2 == null) {
    			// No Bukkit entity to schedule on, apply directly
    			amStat.applyAttribute(entity, newValue);
    		} else {
        		// The new value is captured before scheduling, so the apply uses the value from
        		// this event even if it runs later on the entity's thread.
        		Schedulers.ensureSync(entity2, () -> {
            		amStat.applyAttribute(entity, newValue);
        		});
    		}
    	}).bindWith(this);

    	// Runs last so initialize is called on every stat, including those added by the event and
    	// the config files.
    	this.loadStats();
    }

    @Override
    public void unload() {
    	// Each stat is terminated before the table is cleared; the cache is cleared too because
    	// loadStats appends to it, and a reload would otherwise add duplicates.
    	for (var stat : stats.values()) {
    		stat.terminate();
    	}
        stats.clear();
        nonZeroBaseStats.clear();
    }

    // -------------------------------------------- //
    // StatManager API
    // -------------------------------------------- //

    public void registerPrimaryStat(StatType type) {
        // The first stat registered under a property node wins; later ones with the same node
        // return silently.
        if (stats.containsKey(type.getPropertyNode()))
            return;

        stats.put(type.getPropertyNode(), type);
    }

    private void registerVanillaAttributeStat(Attribute attribute) {
    	var vanillaAttributeStat = new VanillaAttributeStat(attribute);
        var statName = vanillaAttributeStat.getPropertyNode();

        // Also skip attributes already mapped to an existing stat
    	if (stats.containsKey(statName) || this.isAttributeMapped(statName)) {
            return;
    	}

    	var config = vanillaAttributeStat.getConfig();
    	// Only a STATIC type in the attribute stat's own config is accepted; for example a Type of
    	// PROC leaves that attribute with no stat from this path.
    	var type = config.getString("Type", "STATIC");

    	if (!type.equalsIgnoreCase("STATIC")) {
    		return;
    	}

        stats.put(statName, vanillaAttributeStat);
    }

    // Whether an attribute is mapped to an existing StatType
	private boolean isAttributeMapped(String statName) {
		// An attribute name that resolves to no descriptor is never treated as mapped.
		var descriptor = BukkitAttribute.get(statName);
		if (descriptor == null) {
			return false;
		}

		// Check if any registered stat resolves to the same attribute
		for (var statName2 : stats.keySet()) {
			// Descriptors are compared by identity, and the scan covers every registered key, so
			// cost grows with the table size.
			if (BukkitAttribute.get(statName2) == descriptor) {
				return true;
			}
		}
		return false;
	}

    private void registerStat(File file, String statName) {
    	if (stats.containsKey(statName)) {
            return;
    	}

        // The type is upper-cased before matching, so "proc" selects ProcStat, while an unknown
        // value such as "foo" falls through to StaticStat.
        var type = STAT_TYPE.fget(file, statName);

        StatType statType = null;
        switch (type.toUpperCase()) {
        case "COMPOSITE":
        	statType = new CompositeStat(file, statName);
        	break;
        case "DAMAGE_MODIFIER":
        	statType = new DamageModifierStat(file, statName);
        	break;
        case "DAMAGE_BONUS":
        	statType = new DamageBonusStat(file, statName);
        	break;
        case "PROC":
        	statType = new ProcStat(file, statName);
        	break;
        case "MUTATOR":
        	statType = new MutatorStat(file, statName);
        	break;
        case "STATIC":
        default:
        	statType = new StaticStat(file, statName);
        	break;
        }
        if (statType != null)
        	stats.put(statName, statType);
    }

    /**
     * Each stat receives this manager in initialize; a stat is cached only if its base value is
     * non-zero or it is always active, so base 0 with no flag is left out.
     */
    private void loadStats() {
        stats.values().forEach(statType -> {
            statType.initialize(this);

            if (statType.getBaseValue() != 0 || statType.isAlwaysActive())
                nonZeroBaseStats.add(statType);
        });
    }

    @Override
    public Optional<StatType> getStat(String statName) {
        // An unknown name yields an empty Optional rather than null.
        return Optional.ofNullable(stats.getOrDefault(statName, null));
    }

    public StatType getStatOrRegisterStatic(String statName) {
    	// compute checks and inserts in one step, so concurrent callers for the same name share
    	// one StaticStat; a stat created here is built from the name alone and does not go through
    	// loadStats.
    	return stats.compute(statName, (k,v) -> {
    		if (v == null) {
    			v = new StaticStat(k);
    		}
    		return v;
    	});
    }

    @Override
    public Optional<StatRegistry> getStatRegistry(AbstractEntity entity) {
        // Players resolve through their profile; any other entity needs a mythic mob instance, so
        // an ordinary entity or a player with no profile gives an empty result.
        if (entity == null) return Optional.empty();
        if (entity.isPlayer()) {
            var playerData = getPlugin().getPlayerManager().getProfile(entity.asPlayer());
            if (playerData == null) return Optional.empty();

            var mlData = playerData.getStatRegistry();
            return Optional.of(mlData);
        }

        var am = getPlugin().getMobManager().getMythicMobInstance(entity);
        if (am == null) return Optional.empty();

        return Optional.of(am.getStatRegistry());
    }

    /**
     * Same lookup as getStatRegistry, but returns the registry typed as a StatSnapshot.
     */
    public Optional<StatSnapshot> getStatRegistryAsSnapshot(AbstractEntity entity) {
        if (entity == null) return Optional.empty();
        if (entity.isPlayer()) {
            var playerData = getPlugin().getPlayerManager().getProfile(entity.asPlayer());
            if (playerData == null) return Optional.empty();

            var mlData = playerData.getStatRegistry();
            return Optional.of(mlData);
        }

        var am = getPlugin().getMobManager().getMythicMobInstance(entity);
        if (am == null) return Optional.empty();

        return Optional.of(am.getStatRegistry());
    }
}
