/*
 * Module that builds and holds the registry of stat types. On load it registers the built-in
 * stats, fires the registration event with this manager, adds the stats declared in pack stat
 * config files, and finally initializes every stat. The stats map is keyed by property node and
 * the first registration of a key wins, so config entries cannot replace built-in stats. It also
 * pushes changed values of attribute-mapped stats onto entities, and finds an entity's stat
 * registry through its player profile or active mob. unload terminates and clears everything so a
 * later load rebuilds it.
 */
package io.lumine.mythic.core.skills.stats;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.stats.StatManager;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicStatChangeEvent;
import io.lumine.mythic.bukkit.events.MythicStatsRegistrationEvent;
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
import io.lumine.mythic.core.skills.stats.types.MutatorStat;
import io.lumine.mythic.core.skills.stats.types.ProcStat;
import io.lumine.mythic.core.skills.stats.types.StaticStat;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

public class StatExecutor extends ReloadableModule<MythicBukkit> implements StatManager {

	private static final Map<String, Class<? extends StatType>> HARDCODED_STATS = new ConcurrentHashMap<>();

	/**
	 * STATS reads the node names at the root of a stat config file (empty path), each one a stat
	 * key. STAT_TYPE reads that stat's Type, falling back to STATIC.
	 */
	private static final NodeListProp STATS = Property.NodeList(Scope.STATS, "");
	private static final StringProp STAT_TYPE = Property.String(Scope.STATS, "Type", "STATIC");

	@Getter private final Map<String, StatType> stats = Maps.newConcurrentMap();
	/**
	 * Filled by loadStats with stats whose base value is non-zero or that are always active, and
	 * emptied by unload.
	 */
	@Getter private final Collection<StatType> nonZeroBaseStats = Lists.newArrayList();

	public StatExecutor(MythicBukkit plugin) {
		super(plugin, false);
	}

	@Override
	public void load(MythicBukkit plugin) {

		// Core combat stats registered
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

		// Other internal stats registered
		registerPrimaryStat(Stats.LOOT_BIAS);

		// Attribute stats registered
		registerPrimaryStat(Stats.ATTACK_DAMAGE);
		registerPrimaryStat(Stats.ATTACK_SPEED);
		registerPrimaryStat(Stats.HEALTH);
		registerPrimaryStat(Stats.MOVEMENT_SPEED);
		registerPrimaryStat(Stats.SCALE);
		registerPrimaryStat(Stats.STEP_HEIGHT);

		// Modern Attribute Stats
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

		// Fire stats registration event
		Events.call(new MythicStatsRegistrationEvent(this));

		// Register stats defined in stat config files
		for (PackExecutor.ConfigFile configFile : getPlugin().getPackManager().getConfigFiles(ConfigFileType.STAT)) {
			// The raw cast reads the property value as a set of node names. Each node is
			// registered unless its key is already taken.
			for (String node : (Set<String>) (Set) STATS.fget(configFile.file())) {
				registerStat(configFile.file(), node);
			}
		}

		// Apply attributes when stats change
		Events.subscribe(MythicStatChangeEvent.class)
			.handler(event -> {
				// Only attribute-mapped stats affect the entity. On every change event they
				// receive the new value on the caster's underlying entity.
				if (event.getStat() instanceof AttributeMappedStat attributeMappedStat) {
					attributeMappedStat.applyAttribute(event.getCaster().getEntity(), event.getNewValue());
				}
			})
			.bindWith(this);

		// Runs after all registration, so every stat from any source is initialized and checked
		// for nonZeroBaseStats once per load.
		loadStats();
	}

	@Override
	public void unload() {
		// terminate is called on each stat before both collections are emptied, so the next load
		// starts from an empty registry.
		for (StatType stat : this.stats.values()) {
			stat.terminate();
		}
		this.stats.clear();
		this.nonZeroBaseStats.clear();
	}

	/**
	 * Register a stat by an instance
	 *
	 * @param type the stat to register, ignored if its node is already registered
	 */
	public void registerPrimaryStat(StatType type) {
		// Keyed by the stat's property node. A later stat with the same node is dropped without
		// notice, so the first registration wins.
		if (this.stats.containsKey(type.getPropertyNode()))
			return;

		this.stats.put(type.getPropertyNode(), type);
	}

	private void registerStat(File file, String key) {
		if (this.stats.containsKey(key))
			return;

		// The type name is matched case-insensitively, so "proc" becomes PROC and builds a
		// ProcStat.
		final String type = STAT_TYPE.fget(file, key);
		StatType stat = null;
		switch (type.toUpperCase()) {
			case "COMPOSITE": {
				stat = new CompositeStat(file, key);
				break;
			}
			case "DAMAGE_MODIFIER": {
				stat = new DamageModifierStat(file, key);
				break;
			}
			case "DAMAGE_BONUS": {
				stat = new DamageBonusStat(file, key);
				break;
			}
			case "PROC": {
				stat = new ProcStat(file, key);
				break;
			}
			case "MUTATOR": {
				stat = new MutatorStat(file, key);
				break;
			}

			// Any unrecognized type, including the STATIC fallback, builds a StaticStat.
			default:
				stat = new StaticStat(file, key);
				break;
		}

		if (stat != null) {
			this.stats.put(key, stat);
		}
	}

	private void loadStats() {
		this.stats.values().forEach(stat -> {
			stat.initialize(this);
			// For example, a stat with base 0 that is not always active is left out, while one
			// with base 0.5 is added.
			if (stat.getBaseValue() != 0 || stat.isAlwaysActive()) {
				this.nonZeroBaseStats.add(stat);
			}
		});
	}

	/**
	 * Gets an existing stat
	 *
	 * @param statName the identifier of the stat
	 * @return the stat instance, or empty if it does not exist
	 */
	@Override
	public Optional<StatType> getStat(String statName) {
		// getOrDefault with a null default behaves like get, and Optional.ofNullable turns a
		// missing key into an empty result.
		return Optional.ofNullable(this.stats.getOrDefault(statName, null));
	}

	/**
	 * Returns the registered stat if found.
	 * If not found, registers and returns a new static stat.
	 *
	 * @param statName the identifier of the stat
	 * @return existing or newly registered stat
	 */
	public StatType getStatOrRegisterStatic(String statName) {
		// compute runs atomically per key on the concurrent map, so two callers asking for the
		// same unknown name receive the same new StaticStat. This method neither initializes that
		// stat nor adds it to nonZeroBaseStats.
		return this.stats.compute(statName, (statname, stat) -> stat == null ? new StaticStat(statname) : stat);
	}

	@Override
	public Optional<StatRegistry> getStatRegistry(AbstractEntity entity) {
		// Each of these cases gives an empty result: a null entity, a player without a loaded
		// profile, or an entity that is not an active mob.
		if (entity == null) {
			return Optional.empty();
		}
		if (entity.isPlayer()) {
			final PlayerData profile = this.getPlugin().getPlayerManager().getProfile(entity.asPlayer());
			if (profile == null) {
				return Optional.empty();
			}

			final StatRegistry registry = profile.getStatRegistry();
			return Optional.of(registry);
		}

		final ActiveMob am = this.getPlugin().getMobManager().getMythicMobInstance(entity);
		if (am == null) {
			return Optional.empty();
		}

		return Optional.of(am.getStatRegistry());
	}

	/**
	 * Same lookup as getStatRegistry, but typed as StatSnapshot. It returns the live registry
	 * object itself.
	 */
	public Optional<StatSnapshot> getStatRegistryAsSnapshot(AbstractEntity entity) {
		if (entity == null) {
			return Optional.empty();
		}
		if (entity.isPlayer()) {
			final PlayerData profile = this.getPlugin().getPlayerManager().getProfile(entity.asPlayer());
			if (profile == null) {
				return Optional.empty();
			}

			final StatRegistry registry = profile.getStatRegistry();
			return Optional.of(registry);
		}

		final ActiveMob am = this.getPlugin().getMobManager().getMythicMobInstance(entity);
		if (am == null) {
			return Optional.empty();
		}

		return Optional.of(am.getStatRegistry());
	}
}
