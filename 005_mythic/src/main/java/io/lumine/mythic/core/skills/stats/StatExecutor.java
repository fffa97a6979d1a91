/*
 * Maintains a concurrent map from stat key to StatType. On load it adds the built-in
 * percent-damage stat, then one stat per node in the stats config scope, whose Type setting picks
 * CompositeStat or else StaticStat. Once every stat is registered, each is initialized with this
 * executor; unload terminates and clears them all. Lookups return an Optional or lazily add a
 * StaticStat, and getStatRegistry reaches an entity's StatRegistry through its player profile or
 * its active mob.
 */
package io.lumine.mythic.core.skills.stats;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.NodeListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.stats.types.CompositeStat;
import io.lumine.mythic.core.skills.stats.types.StaticStat;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class StatExecutor extends ReloadableModule<MythicBukkit> {

	private static final NodeListProp STATS = Property.NodeList(Scope.STATS, "");
	private static final StringProp STAT_TYPE = Property.String(Scope.STATS, "Type", "STATIC");
	private final Map<String, StatType> stats;

	public StatExecutor(MythicBukkit plugin) {
		super(plugin, false);
		stats = Maps.newConcurrentMap();
		// Loading runs in the constructor, so the map is filled before any lookup can reach this
		// executor.
		load(plugin);
	}

	@Override
	public void load(MythicBukkit plugin) {
		// Registered before the config nodes, so a node with the same key is skipped by
		// registerStat's duplicate check and the built-in object is kept.
		registerPrimaryStat(Stats.PERCENT_DAMAGE);

		// The raw double cast treats the node list as a set of key strings, one stat per key.
		for (String node : (Set<String>) (Set) STATS.get()) {
			MythicLogger.log("Loading stat {0}", node);
			registerStat(node);
		}
		// Runs only after every registration, so all stats, built-in included, are in the map
		// before any stat's load runs.
		loadStats();
	}

	@Override
	public void unload() {
		for (StatType stat : this.stats.values()) {
			stat.terminate();
		}
		// Clearing after termination lets the next load rebuild the map from config.
		this.stats.clear();
	}

	private void registerPrimaryStat(StatType type) {
		if (this.stats.containsKey(type.getPropertyNode()))
			return;
		this.stats.put(type.getPropertyNode(), type);
	}

	private void registerStat(String key) {
		if (this.stats.containsKey(key))
			return;
		MythicLogger.log("Loaded custom stat {0}", key);
		// Reads the Type setting under this stat's node, STATIC when absent.
		String type = STAT_TYPE.get(key);
		StatType stat = null;
		// Matching is case-insensitive, and any unknown type falls back to StaticStat, so stat is
		// never null below.
		switch (type.toUpperCase()) {
		case "COMPOSITE":
			stat = new CompositeStat(key);
			break;
		case "STATIC":
			stat = new StaticStat(key);
			break;
		default:
			stat = new StaticStat(key);
			break;
		}

		if (stat != null)
			this.stats.put(key, stat);
	}

	private void loadStats() {
		this.stats.values().forEach(s -> s.initialize(this));
	}

	public Optional<StatType> getStat(String statName) {
		return Optional.ofNullable(this.stats.getOrDefault(statName, null));
	}

	public StatType getStatOrRegisterStatic(String statName) {
		// compute on the concurrent map keeps an existing stat or stores a new StaticStat for the
		// name; a stat created here is not initialized.
		return this.stats.compute(statName, (key, stat) -> stat == null ? new StaticStat(key) : stat);
	}

	/**
	 * Gets the StatRegistry related to an entity
	 */
	public Optional<StatRegistry> getStatRegistry(AbstractEntity entity) {
		// Players resolve through their profile and other entities through their mob instance;
		// empty when neither exists.
		if (entity.isPlayer()) {
			PlayerData profile = getPlugin().getPlayerManager().getProfile(entity.asPlayer());
			if (profile == null) {
				return Optional.empty();
			}

			StatRegistry registry = profile.getStats();
			return Optional.of(registry);
		}
		ActiveMob am = getPlugin().getMobManager().getMythicMobInstance(entity);
		if (am == null) {
			return Optional.empty();
		}

		return Optional.of(am.getStatRegistry());
	}
}
