/*
 * Loads, caches and looks up skills, and turns skill-line text into mechanic, targeter, condition
 * and audience objects. The constructor fills four static name-to-class registries by scanning
 * annotated classes, then builds the aura manager and event bus. loadSkills walks every pack's
 * skill folders, reuses parsed definitions for files whose fingerprint is unchanged, and rebuilds
 * the shared skill map from them. The get* factory methods each try the registry first, then
 * built-in names or prefixes, then fall back to a custom wrapper, so an unknown name still yields
 * an object. runTimerSkills is driven by the clock and fires each mob type's timer mechanics on
 * matching ticks.
 */
package io.lumine.mythic.core.skills;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.mobs.GenericCaster;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillHolder;
import io.lumine.mythic.api.skills.SkillManager;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.clock.TimingsHandler;
import io.lumine.mythic.bukkit.utils.config.properties.types.NodeListProp;
import io.lumine.mythic.bukkit.utils.files.Files;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.adapters.VirtualEntity;
import io.lumine.mythic.core.config.IOHandler;
import io.lumine.mythic.core.config.IOLoader;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.audience.CustomAudience;
import io.lumine.mythic.core.skills.audience.TargeterAudience;
import io.lumine.mythic.core.skills.auras.AuraManager;
import io.lumine.mythic.core.skills.conditions.CompositeCondition;
import io.lumine.mythic.core.skills.conditions.CustomCondition;
import io.lumine.mythic.core.skills.conditions.InvalidCondition;
import io.lumine.mythic.core.skills.mechanics.CustomMechanic;
import io.lumine.mythic.core.skills.mechanics.MetaSkillMechanic;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.targeters.ConsoleTargeter;
import io.lumine.mythic.core.skills.targeters.CustomTargeter;
import io.lumine.mythic.core.skills.targeters.ILocationSelector;
import io.lumine.mythic.core.skills.targeters.LivingInWorldTargeter;
import io.lumine.mythic.core.skills.targeters.LivingNearTargetLocationTargeter;
import io.lumine.mythic.core.skills.targeters.LocationTargeter;
import io.lumine.mythic.core.skills.targeters.MPEntity;
import io.lumine.mythic.core.skills.targeters.MPLocation;
import io.lumine.mythic.core.skills.targeters.MPMeta;
import io.lumine.mythic.core.skills.targeters.MobsInRadiusTargeter;
import io.lumine.mythic.core.skills.targeters.MobsNearOriginTargeter;
import io.lumine.mythic.core.skills.targeters.NearestPlayerTargeter;
import io.lumine.mythic.core.skills.targeters.PassengerTargeter;
import io.lumine.mythic.core.skills.targeters.PlayerLocationsInRadiusTargeter;
import io.lumine.mythic.core.skills.targeters.PlayersInRingTargeter;
import io.lumine.mythic.core.skills.targeters.PlayersInWorldTargeter;
import io.lumine.mythic.core.skills.targeters.PlayersNearOriginTargeter;
import io.lumine.mythic.core.skills.targeters.PlayersNearTargetLocationsTargeter;
import io.lumine.mythic.core.skills.targeters.PlayersOnServerTargeter;
import io.lumine.mythic.core.skills.targeters.ThreatTablePlayersTargeter;
import io.lumine.mythic.core.skills.targeters.ThreatTableRandomTargeter;
import io.lumine.mythic.core.skills.targeters.ThreatTableTargeter;
import io.lumine.mythic.core.skills.targeters.TriggerLocationTargeter;
import io.lumine.mythic.core.skills.targeters.VanillaTargeter;
import io.lumine.mythic.core.utils.Timing;
import io.lumine.mythic.core.utils.annotations.AnnotationUtil;
import io.lumine.mythic.core.utils.annotations.MythicAudience;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class SkillExecutor extends ReloadableModule<MythicBukkit> implements SkillManager {
	/**
	 * Static registries shared by every instance; keys are the upper-cased annotation name and
	 * each alias, so a later class with the same key replaces the earlier one.
	 */
	private static final Map<String, Class<? extends SkillCondition>> CONDITIONS = new ConcurrentHashMap<>();
	private static final Map<String, Class<? extends SkillMechanic>> MECHANICS = new ConcurrentHashMap<>();
	private static final Map<String, Class<? extends SkillTargeter>> TARGETERS = new ConcurrentHashMap<>();
	private static final Map<String, Class<? extends SkillAudience>> AUDIENCES = new ConcurrentHashMap<>();
	/**
	 * Files under the default skills folder, set on each loadSkills call.
	 */
	private List<File> skillFiles;
	private IOLoader<MythicBukkit> defaultSkills;
	private List<IOLoader<MythicBukkit>> skillLoaders;
	/**
	 * Live skill table keyed by internal name; cleared and refilled by loadSkills, and also
	 * written by registerSkill and by the element-list getSkill overload.
	 */
	private Map<String, Skill> skills = Maps.newConcurrentMap();
	/**
	 * Parsed file contents keyed by absolute path; replaced wholesale after each load so entries
	 * for deleted files drop out.
	 */
	private Map<String, CachedSkillFile> skillFileCache = Maps.newConcurrentMap();
	private AuraManager auraManager;
	private EventExecutor eventBus;

	public SkillExecutor(MythicBukkit plugin) {
		super(plugin, false);
		// The startup timing object must be non-null here, because loadSkillComponents calls
		// measure on it without a null check.
		final Timing.StartupLog skillInitTiming = Timing.startup("技能初始化计时");
		// Registries are filled before the runtime services are created, so the aura manager and
		// event bus already see a populated registry when they are built.
		this.loadSkillComponents(skillInitTiming);
		this.loadRuntimeServices(skillInitTiming);
		MythicLogger.log(skillInitTiming.summary());
	}

	@Override
	public void load(MythicBukkit plugin) {
		// Passing null skips the timing wrappers, so a module reload rebuilds the aura manager and
		// event bus without logging.
		this.loadRuntimeServices(null);
	}

	/**
	 * Both branches create the same objects in the same order; the non-null branch only wraps each
	 * step in a named timing measurement.
	 */
	private void loadRuntimeServices(final Timing.StartupLog timing) {
		if (timing == null) {
			this.auraManager = new AuraManager(this.getPlugin(), this);
			this.eventBus = new EventExecutor(this.getPlugin(), this);
			SkillExecutor.loadMechanics();
			return;
		}
		timing.measure("光环管理器", () -> this.auraManager = new AuraManager(this.getPlugin(), this));
		timing.measure("事件总线", () -> this.eventBus = new EventExecutor(this.getPlugin(), this));
		timing.measure("机制注册", SkillExecutor::loadMechanics);
	}

	@Override
	public void unload() {
		// Stops the aura manager first, then removes every entity still held in the shared
		// projectile bullet collection.
		this.auraManager.shutdown();
		Projectile.BULLET_ENTITIES.forEach(AbstractEntity::remove);
	}

	/**
	 * Counters collect totals across all packs: wall time per phase, files and nodes scanned, and
	 * how many files were reused from the cache without reparsing.
	 */
	public void loadSkills() {
		final Timing.StartupLog skillLoadTiming = Timing.startup("技能加载计时");
		long fileEnumerationNanos = 0L;
		long nodeEnumerationNanos = 0L;
		long skillConstructionNanos = 0L;
		int scannedFiles = 0;
		int scannedNodes = 0;
		int unchangedFiles = 0;
		MythicLogger.logReloadDetail("加载技能...");

		skillLoadTiming.measure("默认模板",
				() -> {
			// The default loader is recreated on each load, and its parent folder decides which
			// files end up in skillFiles.
			this.defaultSkills = new IOLoader<>(MythicBukkit.inst(), "ExampleSkills.yml", "Skills");
			this.skillFiles = IOHandler.getAllFiles(this.defaultSkills.getFile().getParent());
		});
		// Clearing before refilling means a skill removed from disk disappears, and so does any
		// inline skill registered through the element-list getSkill overload.
		skillLoadTiming.measure("技能清理", () -> this.skills.clear());

		Map<String, CachedSkillFile> nextCache = Maps.newConcurrentMap();
		// Packs are visited in the order the pack manager returns them; if two files define the
		// same node, the later put replaces the earlier skill.
		for (final Pack pack : this.getPlugin().getPackManager().getPacks()) {
			for (final File folder : pack.getPackFolders("Skills", true)) {
				final long fileEnumerationStart = System.nanoTime();
				// Only files ending in yml or txt are picked up from each Skills folder.
				final List<File> files = Files.getAll(folder.getAbsolutePath(), Lists.newArrayList("yml", "txt"));
				fileEnumerationNanos += System.nanoTime() - fileEnumerationStart;
				scannedFiles += files.size();
				for (final File file : files) {
					final String cacheKey = file.getAbsolutePath();
					CachedSkillFile cached = this.skillFileCache.get(cacheKey);
					final Files.FileFingerprint fingerprint = Files.fingerprint(folder, file);
					// The file is reparsed when it has no cache entry or its fingerprint differs;
					// otherwise the stored definitions are reused and the unchanged counter grows.
					if (cached == null || !fingerprint.equals(cached.fingerprint)) {
						cached = this.parseSkillFile(folder, file);
						// Node enumeration time is added only for files that were actually
						// reparsed, so a fully cached reload reports close to zero for that phase.
						nodeEnumerationNanos += cached.nodeEnumerationNanos;
					} else {
						unchangedFiles++;
					}
					// Cached and freshly parsed entries both go into the new map, which becomes
					// the cache only after the loop finishes.
					nextCache.put(cacheKey, cached);
					// Node counts include cached files too, so scannedNodes reflects every
					// definition in use, not just reparsed ones.
					scannedNodes += cached.nodeCount;
					for (final SkillDefinition definition : cached.definitions) {
						final long skillConstructionStart = System.nanoTime();
						try {
							// A MetaSkill is built anew from every definition even when its file
							// came from the cache, because the skill map was cleared above.
							final MetaSkill ms = new MetaSkill(this, pack, file, definition.node, definition.config);
							this.skills.put(definition.node, ms);
						} catch (Exception ex) {
							MythicLogger.error("Error loading skill '" + definition.node + "'. Enable debugging for a stack trace.");
							MythicLogger.handleMinorError(ex);
						} finally {
							// Runs in finally so construction time is counted for failed skills as
							// well.
							skillConstructionNanos += System.nanoTime() - skillConstructionStart;
						}
					}
				}
			}
		}
		this.skillFileCache = nextCache;
		final TimingsHandler timingsHandler = this.getPlugin().getTimingsHandler();
		// The timings handler may be absent, and then the reload counters are not reported.
		if (timingsHandler != null) {
			timingsHandler.addReloadFileCount(scannedFiles);
			timingsHandler.addReloadNodeCount(scannedNodes);
			timingsHandler.addReloadUnchangedFileCount(unchangedFiles);
		}
		skillLoadTiming.record("文件枚举", fileEnumerationNanos);
		skillLoadTiming.record("节点枚举", nodeEnumerationNanos);
		skillLoadTiming.record("技能构建", skillConstructionNanos);
		MythicLogger.logReloadDetail(skillLoadTiming.summary());
		MythicLogger.logReloadDetail(skillLoadTiming.topSummary("技能加载热点", 4));
	}

	/**
	 * The file is read once into a config, and each top-level node's nested section becomes a
	 * SkillDefinition.
	 */
	private CachedSkillFile parseSkillFile(final File folder, final File file) {
		final MythicConfigImpl fileConfig = new MythicConfigImpl(file);
		final long nodeEnumerationStart = System.nanoTime();
		// Only node enumeration is timed here; reading the file into fileConfig happens before the
		// timer starts.
		final Collection<String> nodes = NodeListProp.getNodes(file, "");
		final long nodeEnumerationNanos = System.nanoTime() - nodeEnumerationStart;
		final ArrayList<SkillDefinition> definitions = new ArrayList<>();
		for (final String node : nodes) {
			try {
				definitions.add(new SkillDefinition(node, (MythicConfigImpl) fileConfig.getNestedConfig(node)));
			} catch (Exception ex) {
				MythicLogger.error("Error reading skill definition '" + node + "'. Enable debugging for a stack trace.");
				MythicLogger.handleMinorError(ex);
			}
		}
		// The fingerprint stored with the entry is what the next loadSkills compares against to
		// decide whether to reparse.
		return new CachedSkillFile(Files.fingerprint(folder, file), definitions, definitions.size(), nodeEnumerationNanos);
	}

	@Override
	public void queueAfterLoad(Runnable r) {
		// Both queue methods forward to the plugin clock, which owns when the runnables run.
		this.plugin.getClock().queueAfterLoad(r);
	}

	@Override
	public void queueSecondPass(Runnable r) {
		this.plugin.getClock().queueSecondPass(r);
	}

	@Override
	public SkillCaster getCaster(AbstractEntity entity) {
		if (entity.isPlayer()) {
			return this.getPlugin().getPlayerManager().getProfile(entity.asPlayer());
		} else if (entity instanceof VirtualEntity) {
			return new GenericCaster(entity);
		}
		ActiveMob maybeMob = this.getPlugin().getMobManager().getMythicMobInstance(entity);
		if (maybeMob != null) {
			return maybeMob;
		}
		return new GenericCaster(entity);
	}

	/**
	 * Same lookup as getCaster but without the virtual-entity branch, and returns null instead of
	 * a generic caster when the entity is neither a player nor a known mob.
	 */
	public SkillCaster getCasterNullable(AbstractEntity entity) {
		if (entity.isPlayer()) {
			return this.getPlugin().getPlayerManager().getProfile(entity.asPlayer());
		}
		ActiveMob maybeMob = this.getPlugin().getMobManager().getMythicMobInstance(entity);
		if (maybeMob != null) {
			return maybeMob;
		}
		return null;
	}

	@Override
	public void registerSkill(String internalName, Skill skill) {
		// Replaces any existing skill with the same name, and the entry lasts only until the next
		// loadSkills clears the map.
		skills.put(internalName, skill);
	}

	@Override
	public Optional<Skill> getSkill(String internalName) {
		return this.getSkill(null, internalName);
	}

	@Override
	public Optional<Skill> getSkill(File file, String internalName) {
		return this.getSkill(null, null, internalName);
	}

	@Override
	public Optional<Skill> getSkill(File file, SkillHolder parent, String internalName) {
		if (internalName == null)
			return Optional.empty();

		internalName = internalName.trim();
		if (internalName.startsWith("[") && internalName.endsWith("]")) {
			internalName = internalName.substring(1, internalName.length() - 1);
			internalName = MythicLineConfigImpl.unparseBlock(internalName);
			// Strips each segment that starts with the marker followed by a dash, up to the next
			// marker, dash or end of string, before the list is split.
			String uncommentedLines = internalName.replaceAll("<#> *-.*?(?=<#>|-|$)", "");

			// Splitting on dashes and dropping blanks turns "[ - a - b ]" into the two elements
			// "a" and "b".
			String[] split = uncommentedLines.split("-");
			List<String> elements = Arrays.stream(split).map(String::trim).filter(trim -> trim.length() != 0).collect(Collectors.toList());

			MetaSkill skill = new MetaSkill(this, file, elements);
			// The inline skill takes the parent's pack so lookups inside it resolve against the
			// same pack as its parent.
			if (parent != null) {
				skill.addParent(parent);
				skill.setPack(parent.getPack());
			}
			skill.setInlineSkill(true);
			return Optional.of(skill);
		}

		Skill cachedSkill = skills.get(internalName);
		if (cachedSkill != null)
			return Optional.of(cachedSkill);

		return Optional.empty();
	}

	/**
	 * Unlike the bracket form above, this overload stores the new inline skill under its own
	 * internal name, so it shows up in getSkillNames until the next reload clears the map.
	 */
	public Optional<Skill> getSkill(File file, Collection<String> elements) {
		MetaSkill skill = new MetaSkill(this, file, elements);
		String skillName = skill.getInternalName();
		skills.put(skillName, skill);
		skill.setInlineSkill(true);
		return Optional.of(skill);
	}

	public MetaSkillMechanic getWrappedSkill(File file, Collection<String> elements) {
		Optional<Skill> maybeSkill = getSkill(file, elements);
		// get() cannot fail here because the overload above always returns a present Optional.
		return new MetaSkillMechanic(this, file, maybeSkill.get());
	}

	@Override
	public Collection<String> getSkillNames() {
		// Returns the concurrent map's live key view, so callers see later additions and the clear
		// done on reload.
		return skills.keySet();
	}

	@Override
	public Collection<Skill> getSkills() {
		return skills.values();
	}

	/**
	 * One parsed file: its fingerprint for change detection, its definitions, how many were kept,
	 * and the time spent enumerating its nodes.
	 */
	private static final class CachedSkillFile {
		private final Files.FileFingerprint fingerprint;
		private final List<SkillDefinition> definitions;
		private final int nodeCount;
		private final long nodeEnumerationNanos;

		private CachedSkillFile(final Files.FileFingerprint fingerprint, final List<SkillDefinition> definitions,
				final int nodeCount, final long nodeEnumerationNanos) {
			this.fingerprint = fingerprint;
			this.definitions = definitions;
			this.nodeCount = nodeCount;
			this.nodeEnumerationNanos = nodeEnumerationNanos;
		}
	}

	/**
	 * A top-level node name paired with its nested config section, kept so a skill can be rebuilt
	 * without reading the file again.
	 */
	private static final class SkillDefinition {
		private final String node;
		private final MythicConfigImpl config;

		private SkillDefinition(final String node, final MythicConfigImpl config) {
			this.node = node;
			this.config = config;
		}
	}

	/**
	 * Each tracked mob is ticked every call; timer mechanics are then skipped for types without
	 * timers and for dead or invalid entities.
	 */
	public void runTimerSkills(long timer) {
		int clockInterval = getPlugin().getConfiguration().getClockIntervalMain();
		for (ActiveMob am : getPlugin().getMobManager().getActiveMobs()) {
			// Null entries, or mobs with no entity or type, are skipped before tick so tick never
			// sees them.
			if (am == null || am.getEntity() == null || am.getType() == null)
				continue;

			am.tick(timer, clockInterval);
			if (!am.getType().isUsingTimers() || am.isDead() || am.getEntity() == null || !am.getEntity().isValid())
				continue;

			executeMobTimerSkills(am, timer, clockInterval);
			MythicLogger.debug(MythicLogger.DebugLevel.CLOCK, "---- Executed TIMER skills");
		}
	}

	/**
	 * Public entry that reads the main clock interval from configuration and delegates.
	 */
	public void executeMobTimerSkills(ActiveMob am, long timer) {
		executeMobTimerSkills(am, timer, this.getPlugin().getConfiguration().getClockIntervalMain());
	}

	private void executeMobTimerSkills(ActiveMob am, long timer, int clockInterval) {
		// One metadata object with the TIMER trigger and the mob's power is shared by every timer
		// mechanic on this mob for this tick.
		SkillMetadataImpl data = new SkillMetadataImpl(SkillTriggers.TIMER, am, null);
		data.setPower(am.getPower());
		TimingsHandler timingsHandler = getPlugin().getTimingsHandler();
		boolean timingsEnabled = timingsHandler.isEnabled();
		for (SkillMechanic skill : am.getType().getTimerSkills()) {
			String timingLabel = null;
			if (timingsEnabled) {
				// The label is built from the mob type and the mechanic's config line, and it is
				// marked new and complete around each mechanic whether or not the mechanic fires.
				timingLabel = am.getType().getInternalName() + ":" + skill.getConfigLine();
				timingsHandler.markSkillNew(timingLabel);
			}
			// Fires when the tick count is a multiple of interval divided by clock interval: with
			// interval 20 and clock interval 5 the divisor is 4.0, so ticks 4 and 8 fire; with a
			// divisor of 2.5 only multiples of 2.5 such as 5 and 10 match.
			if (timer % ((double) skill.interval / clockInterval) == 0 && skill.isUsableFromCaster(data)) {
				skill.execute(data);
			}
			if (timingsEnabled) {
				timingsHandler.markSkillComplete(timingLabel);
			}
		}
	}

	/**
	 * Returns an immutable snapshot, so later registrations are not reflected in a map already
	 * handed out.
	 */
	public ImmutableMap<String, Class<? extends SkillMechanic>> getMechanics() {
		return ImmutableMap.copyOf(MECHANICS);
	}

	private static void loadMechanics() {

	}

	@Override
	public SkillMechanic getMechanic(String skill) {
		return this.getMechanic(null, skill);
	}

	public SkillMechanic getMechanic(File file, String skill) {
		return this.getMechanic(null, file, null, skill);
	}

	/**
	 * Only the first space-separated token is parsed into the line config, while the full line is
	 * passed on to the constructed mechanic.
	 */
	public SkillMechanic getMechanic(Pack pack, File file, SkillHolder parent, String skill) {
		MythicLogger.debug(MythicLogger.DebugLevel.INFO, "Matching mechanic to string: {0}", skill);
		String[] s = skill.split(" ");
		MythicLineConfigImpl mlc;

		String name = null;
		mlc = file != null ? new MythicLineConfigImpl(file, s[0]) : new MythicLineConfigImpl(s[0]);
		// The type name is the token before any brace, so "damage{a=5}" matches the registry key
		// "DAMAGE".
		name = s[0].contains("{") ? s[0].substring(0, s[0].indexOf("{")) : s[0];

		final String upperName = name.toUpperCase();
		MythicLogger.debug(MythicLogger.DebugLevel.INFO, "-- Matching MythicSkill type to {0}", upperName);
		if (MECHANICS.containsKey(upperName)) {
			Class<? extends SkillMechanic> clazz = MECHANICS.get(upperName);
			try {
				// Registered mechanics need a public constructor taking the executor, file, full
				// line and line config; if construction fails it is logged and the code falls
				// through to the prefix and custom branches below.
				SkillMechanic mechanic = clazz.getConstructor(SkillExecutor.class, File.class, String.class, MythicLineConfig.class).newInstance(this, file, skill, mlc);
				mechanic.setPack(pack);
				mechanic.setParent(parent);
				return mechanic;
			} catch (Exception e) {
				MythicLogger.error("Failed to construct mechanic {0}", skill);
				e.printStackTrace();
			}
		}

		try {
			// The prefix test is case-insensitive, but the skill name is cut from the
			// original-case text, so "skill:Fireball" refers to the skill "Fireball".
			if (upperName.startsWith("SKILL:") || upperName.startsWith("META:")) {
				String skillName = name.substring(name.indexOf(":") + 1);
				MetaSkillMechanic mechanic = new MetaSkillMechanic(this, file, skill, skillName, mlc);
				mechanic.setPack(pack);
				mechanic.setParent(parent);
				return mechanic;
			}

			// Any name not matched above becomes a custom mechanic that carries the upper-cased
			// name, so unknown names still yield an object.
			CustomMechanic mechanic = new CustomMechanic(this, file, upperName, skill, mlc);
			mechanic.setPack(pack);
			mechanic.setParent(parent);
			return mechanic;
		} catch (Exception ex) {
			MythicLogger.error("Failed to load skill line due to bad syntax: {0} ", skill);
			MythicLogger.handleMinorError(ex);
			// Null is returned only when building the meta or custom mechanic throws.
			return null;
		}
	}

	public File getSchematic(String schematicName) {
		// Packs are searched in pack-manager order and the first existing file wins.
		for (Pack pack : this.getPlugin().getPackManager().getPacks()) {
			File schematicFolder = pack.getSchematicDirectory();
			File schematicFile = new File(schematicFolder, schematicName);
			if (!schematicFile.exists())
				continue;

			return schematicFile;
		}

		// After the packs, the schematics folders of FastAsyncWorldEdit and then WorldEdit are
		// tried inside the parent of this plugin's data folder.
		File pluginsFolder = MythicBukkit.inst().getDataFolder().getParentFile();

		String[] externalSchematicFolders = { "FastAsyncWorldEdit", "WorldEdit" };
		for (String externalFolder : externalSchematicFolders) {
			File schematicFile = new File(pluginsFolder, externalFolder + "/schematics/" + schematicName);
			if (schematicFile.exists())
				return schematicFile;
		}

		// Null means no pack or external folder holds a file with that name.
		return null;
	}

	public ImmutableMap<String, Class<? extends SkillTargeter>> getTargeters() {
		return ImmutableMap.copyOf(TARGETERS);
	}

	@Override
	public SkillTargeter getTargeter(String search, MythicLineConfig mlc) {
		if (search == null) {
			return null;
		}
		MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "? Matching MythicTargeter type to " + search);
		// The registry is fetched through the plugin's skill manager rather than read from the
		// static map.
		ImmutableMap<String, Class<? extends SkillTargeter>> TARGETERS = getPlugin().getSkillManager().getTargeters();
		if (TARGETERS.containsKey(search.toUpperCase())) {
			Class<? extends SkillTargeter> clazz = TARGETERS.get(search.toUpperCase());
			try {
				// Registered targeters need a public constructor taking the executor and a line
				// config; a failure is logged and resolution continues with the built-in names.
				return clazz.getConstructor(SkillExecutor.class, MythicLineConfig.class).newInstance(this, mlc);
			} catch (Exception e) {
				MythicLogger.error("Failed to construct targeter {0}", search);
				e.printStackTrace();
			}
		}

		switch (search.toUpperCase()) { // Built-in targeters
			case "LIVINGINWORLD":
			case "ENTITIESINWORLD":
			case "LIVINGENTITIESINWORLD":
			case "ALLINWORLD":
			case "EIW":
				return new LivingInWorldTargeter(this, mlc);
			case "LIVINGNEARTARGETLOCATION":
			case "LNTL":
			case "LIVINGENTITIESNEARTARGETLOCATION":
				return new LivingNearTargetLocationTargeter(this, mlc);
			case "LOCATION":
			case "LOC":
			case "L":
				return new LocationTargeter(this, mlc);
			case "MOBSINRADIUS":
			case "MOBS":
			case "MIR":
				return new MobsInRadiusTargeter(this, mlc);
			case "NEARESTPLAYER":
				return new NearestPlayerTargeter(this, mlc);
			case "PASSENGER":
			case "RIDER":
				return new PassengerTargeter(this, mlc);
			case "PLAYERSNEARTARGETLOCATION":
			case "PNTL":
				return new PlayersNearTargetLocationsTargeter(this, mlc);
			case "PLAYERLOCATIONSINRADIUS":
			case "PLAYERLOCATIONSSINRADIUS":
			case "LOCATIONRADIUS":
			case "PLR":
			case "PLIR":
				return new PlayerLocationsInRadiusTargeter(this, mlc);
			case "PLAYERSINRING":
			case "PRING":
				return new PlayersInRingTargeter(this, mlc);
			case "PLAYERSINWORLD":
			case "WORLD":
				return new PlayersInWorldTargeter(this, mlc);
			case "PLAYERSONSERVER":
			case "SERVER":
				return new PlayersOnServerTargeter(this, mlc);
			case "THREATTABLE":
			case "THREATTARGETS":
			case "TT":
				return new ThreatTableTargeter(this, mlc);
			case "THREATTABLEPLAYERS":
			case "PLAYERSINTHREATTABLE":
			case "TTP":
				return new ThreatTablePlayersTargeter(this, mlc);
			case "THREATTABLERANDOMTARGET":
			case "RANDOMTHREATTARGET":
			case "RTT":
				return new ThreatTableRandomTargeter(this, mlc);
			case "PLAYERSNEARORIGIN":
			case "PLAYERSNEARSOURCE":
				return new PlayersNearOriginTargeter(this, mlc);
			case "MOBSNEARORIGIN":
			case "MOBSNEARSOURCE":
				return new MobsNearOriginTargeter(this, mlc);
			case "PARENTENTITIES":
			case "PE":
				return new MPEntity(this, mlc);
			case "PARENTLOCATIONS":
			case "PL":
				return new MPLocation(this, mlc);
			case "PARENTMETA":
			case "PM":
				return new MPMeta(this, mlc);
			case "CONSOLE":
			case "NONE":
				return new ConsoleTargeter(this, mlc);
		}

		// A name whose second character is an opening square bracket and whose first is p, r, a or
		// e, such as "e[type=zombie]", becomes a vanilla selector built from the whole config
		// line.
		if (search.substring(1, 2).equals("[")) {
			switch (search.substring(0, 1).toLowerCase()) { // Vanilla Targeters
				case "p":
				case "r":
				case "a":
				case "e":
					return new VanillaTargeter(this, mlc, mlc.getLine());
			}
		}

		return new CustomTargeter(this, search.toUpperCase(), mlc); // Last resort: Custom Targeters
	}

	@Override
	public SkillTargeter getTargeter(String strTarget) {
		String search = strTarget.substring(1);

		MythicLineConfigImpl mlc = new MythicLineConfigImpl(search);
		String name = search.contains("{") ? search.substring(0, search.indexOf("{")) : search;

		MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, ": Parsing SkillTargeter {0}", search);

		return getPlugin().getSkillManager().getTargeter(name, mlc);
	}

	@Override
	public AbstractLocation getLocationTarget(SkillTargeter targeter, SkillMetadata data) {
		// Unwrap a custom targeter to the targeter it resolves to
		if (targeter instanceof CustomTargeter && ((CustomTargeter) targeter).getTargeter().isPresent()) {
			targeter = ((CustomTargeter) targeter).getTargeter().get();
		}

		AbstractLocation newOrigin;
		// Location selectors yield one location chosen at random by shuffling, entity targeters
		// yield the first entity's location, and every other case or an empty result falls back to
		// the metadata's origin.
		if (targeter instanceof ILocationSelector) {
			Collection<AbstractLocation> locations = ((ILocationSelector) targeter).getLocations(data);
			if (locations.isEmpty()) {
				newOrigin = data.getOrigin();
			} else {
				newOrigin = locations.stream().collect(Collectors.collectingAndThen(Collectors.toList(), collected -> {
					Collections.shuffle(collected);
					return collected.stream();
				})).findFirst().get();
			}
		} else if (targeter instanceof TriggerLocationTargeter) {
			newOrigin = data.getTrigger().getLocation();
		} else if (targeter instanceof IEntityTargeter) {
			IEntityTargeter entityTargeter = ((IEntityTargeter) targeter);
			AbstractEntity[] entities = entityTargeter.getEntities(data).toArray(new AbstractEntity[0]);
			if (entities.length > 0) {
				newOrigin = entities[0].getLocation();
			} else {
				newOrigin = data.getOrigin();
			}
		} else {
			newOrigin = data.getOrigin();
		}

		return newOrigin;
	}

	public ImmutableMap<String, Class<? extends SkillCondition>> getConditions() {
		return ImmutableMap.copyOf(CONDITIONS);
	}

	/**
	 * Strings starting with "(" become composite conditions; all others are matched by name, and
	 * every failure path returns an InvalidCondition rather than null.
	 */
	@Override
	public SkillCondition getCondition(String condition) {
		if (condition.startsWith("(")) {
			try {
				return new CompositeCondition(this, condition);
			} catch (Error | Exception ex) {
				MythicLogger.error("Failed to construct composite condition {0}", condition);
				ex.printStackTrace();
				return new InvalidCondition(condition);
			}
		} else {
			condition = MythicLineConfigImpl.unparseBlock(condition);
			// Spaces before the first closing brace are removed, so "near{r=5; t= z} true" becomes
			// "near{r=5;t=z} true" and the first space-separated token then holds the whole brace
			// block.
			if (condition.contains("}")) {
				String sp1 = condition.substring(0, condition.indexOf("}"));
				String sp2 = condition.substring(condition.indexOf("}"));
				condition = sp1.replace(" ", "") + sp2;
				MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, ": Normalized Condition string to: " + condition);
			}

			String[] s = condition.split(" ");
			String search = null;
			String name = null;
			MythicLineConfigImpl mlc = new MythicLineConfigImpl(s[0]);
			search = s[0];
			name = search.contains("{") ? search.substring(0, search.indexOf("{")) : search;
			MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "? Matching MythicCondition type to " + name);
			ImmutableMap<String, Class<? extends SkillCondition>> CONDITIONS = getPlugin().getSkillManager().getConditions();
			if (CONDITIONS.containsKey(name.toUpperCase())) {
				Class<? extends SkillCondition> clazz = CONDITIONS.get(name.toUpperCase());
				try {
					// Registered conditions need a public constructor taking the full condition
					// string and the line config of its first token.
					return clazz.getConstructor(String.class, MythicLineConfig.class).newInstance(condition, mlc);
				} catch (Error | Exception ex) {
					MythicLogger.error("Failed to construct condition {0}", condition);
					ex.printStackTrace();
					return new InvalidCondition(condition);
				}
			}

			try {
				// Names not in the registry become custom conditions, so only construction errors
				// produce an InvalidCondition here.
				return new CustomCondition(name, condition, mlc);
			} catch (Error | Exception ex) {
				MythicLogger.error("Failed to load condition '" + name + "'");
				ex.printStackTrace();
				return new InvalidCondition(condition);
			}
		}
	}

	@Override
	public List<SkillCondition> getConditions(List<String> block) {
		List<SkillCondition> conditions = null;
		for (String s : block) {
			s = MythicLineConfigImpl.unparseBlock(s);
			SkillCondition sc = getCondition(s);
			if (sc instanceof InvalidCondition) continue;
			if (conditions == null) conditions = new ArrayList<>();
			conditions.add(sc);
		}
		return conditions;
	}

	@Override
	public List<SkillCondition> getConditions(String block) {
		// Only a bracketed block is parsed, splitting on dashes and dropping blank entries; any
		// other string returns null.
		if (block.startsWith("[") && block.endsWith("]")) {
			block = block.substring(1, block.length() - 1);
			block = MythicLineConfigImpl.unparseBlock(block);
			String[] split = block.split("-");
			ArrayList<String> elements = new ArrayList<>();
			for (String e : split) {
				if (e.trim().length() == 0)
					continue;
				elements.add(e.trim());
			}

			return getConditions(elements);
		}
		return null;
	}

	public ImmutableMap<String, Class<? extends SkillAudience>> getAudiences() {
		return ImmutableMap.copyOf(AUDIENCES);
	}

	@Override
	public SkillAudience getAudience(String line) {
		if (line == null)
			return null;

		MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "? Matching Audience type to " + line);
		MythicLineConfigImpl mlc = new MythicLineConfigImpl(line);
		// A line starting with "@" is treated as a targeter-based audience and skips the registry.
		if (line.startsWith("@"))
			return new TargeterAudience(mlc, line);

		String search = line.contains("{") ? line.substring(0, line.indexOf("{")) : line;
		ImmutableMap<String, Class<? extends SkillAudience>> AUDIENCES = getPlugin().getSkillManager().getAudiences();
		if (AUDIENCES.containsKey(search.toUpperCase())) {
			Class<? extends SkillAudience> clazz = AUDIENCES.get(search.toUpperCase());
			try {
				// Registered audiences need a public constructor taking only the line config; a
				// failed construction falls through to the custom audience.
				return clazz.getConstructor(MythicLineConfig.class).newInstance(mlc);
			} catch (Exception e) {
				MythicLogger.error("Failed to construct audience {0}", search);
				e.printStackTrace();
			}
		}

		return new CustomAudience(mlc);
	}


	/**
	 * Four scans of the same shape, each over one package and annotation: classes not assignable
	 * to the expected base type are skipped, and the name plus every alias is stored upper-cased.
	 */
	private final void loadSkillComponents(final Timing.StartupLog timing) {

		timing.measure("条件扫描", () -> {
			// Conditions are scanned only in the "all" subpackage, while the other three kinds are
			// scanned in their base packages.
			Collection<Class<?>> conditionsClasses = AnnotationUtil.getAnnotatedClasses(this.getPlugin(), "io.lumine.mythic.core.skills.conditions.all", MythicCondition.class);
			for (Class<?> clazz : conditionsClasses) {
				try {
					String name = clazz.getAnnotation(MythicCondition.class).name();
					String[] aliases = clazz.getAnnotation(MythicCondition.class).aliases();
					if (!SkillCondition.class.isAssignableFrom(clazz)) continue;
					CONDITIONS.put(name.toUpperCase(), (Class<? extends SkillCondition>) clazz);
					for (String alias : aliases) {
						CONDITIONS.put(alias.toUpperCase(), (Class<? extends SkillCondition>) clazz);
					}
				} catch (Exception exception) {
					MythicLogger.error("Failed to load condition {0}", clazz.getCanonicalName());
				}
			}
		});

		timing.measure("机制扫描", () -> {
			Collection<Class<?>> mechanicsClasses = AnnotationUtil.getAnnotatedClasses(this.getPlugin(), "io.lumine.mythic.core.skills.mechanics", MythicMechanic.class);
			for (Class<?> clazz : mechanicsClasses) {
				try {
					String name = clazz.getAnnotation(MythicMechanic.class).name();
					String[] aliases = clazz.getAnnotation(MythicMechanic.class).aliases();
					if (!SkillMechanic.class.isAssignableFrom(clazz)) continue;
					MECHANICS.put(name.toUpperCase(), (Class<? extends SkillMechanic>) clazz);
					for (String alias : aliases) {
						MECHANICS.put(alias.toUpperCase(), (Class<? extends SkillMechanic>) clazz);
					}
				} catch (Exception exception) {
					MythicLogger.error("Failed to load mechanic {0}", clazz.getCanonicalName());
				}
			}
		});

		timing.measure("目标器扫描", () -> {
			Collection<Class<?>> targeterClasses = AnnotationUtil.getAnnotatedClasses(this.getPlugin(), "io.lumine.mythic.core.skills.targeters", MythicTargeter.class);
			for (Class<?> clazz : targeterClasses) {
				try {
					String name = clazz.getAnnotation(MythicTargeter.class).name();
					String[] aliases = clazz.getAnnotation(MythicTargeter.class).aliases();
					if (!SkillTargeter.class.isAssignableFrom(clazz)) continue;
					TARGETERS.put(name.toUpperCase(), (Class<? extends SkillTargeter>) clazz);
					for (String alias : aliases) {
						TARGETERS.put(alias.toUpperCase(), (Class<? extends SkillTargeter>) clazz);
					}
				} catch (Exception ex) {
					MythicLogger.error("Failed to load targeter {0}", clazz.getCanonicalName());
				}
			}
		});

		timing.measure("观众扫描", () -> {
			Collection<Class<?>> audienceClasses = AnnotationUtil.getAnnotatedClasses(this.getPlugin(), "io.lumine.mythic.core.skills.audience", MythicAudience.class);
			for (Class<?> clazz : audienceClasses) {
				try {
					String name = clazz.getAnnotation(MythicAudience.class).name();
					String[] aliases = clazz.getAnnotation(MythicAudience.class).aliases();
					if (!SkillAudience.class.isAssignableFrom(clazz)) continue;
					AUDIENCES.put(name.toUpperCase(), (Class<? extends SkillAudience>) clazz);
					for (String alias : aliases) {
						AUDIENCES.put(alias.toUpperCase(), (Class<? extends SkillAudience>) clazz);
					}
				} catch (Exception ex) {
					MythicLogger.error("Failed to load audience {0}", clazz.getCanonicalName());
				}
			}
		});
	}

	/**
	 * Replaced whenever load runs again, so callers holding an old reference keep the previous
	 * instance.
	 */
	public AuraManager getAuraManager() {
		return auraManager;
	}

	public EventExecutor getEventBus() {
		return eventBus;
	}
}
