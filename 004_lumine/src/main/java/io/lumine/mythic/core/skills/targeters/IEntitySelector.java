/*
 * Reads the kind options once, when the targeter is built, into the filters map. Any option
 * missing from the line falls back to the global ConfigExecutor defaults. filter later works on
 * the entity targets already stored in the SkillMetadata and writes the survivors back into it. It
 * drops kinds first, then applies target conditions, then sorts, skips and limits. Subclasses
 * supply getEntities and can use closestPoint and distanceSquared to measure to an entity's
 * bounding box instead of its location.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillTargeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.util.BoundingBox;

/**
 * Base of the entity targeters. Besides finding entities, it filters them by the shared options:
 * which kinds of entity are left out or kept (ignoreSelf/targetSelf, targetPlayers, targetNPCs,
 * targetArmorStands, targetCreative, targetSameFaction...), then sorts, skips and limits them.
 */
public abstract class IEntitySelector extends SkillTargeter implements IEntityTargeter {

	/**
	 * Applied only when limit or skip is positive; with neither set, targets keep the order in
	 * which they were found.
	 */
	private enum FilterSorter {
		NONE, RANDOM, NEAREST, FURTHEST, LOWEST_HEALTH, HIGHEST_HEALTH;
	}

	protected boolean targetSelf = false;
	/**
	 * Keeps every target found; the kind filters are not applied.
	 */
	protected boolean targetAll = false;
	/**
	 * Filled in the constructor; getFilter falls back to the interface default for any kind not
	 * put here.
	 */
	protected final Map<TargetFilter, TargetMode> filters = new EnumMap<>(TargetFilter.class);

	/**
	 * Evaluated per call against the SkillMetadata; zero or less means no limit.
	 */
	private PlaceholderInt limit;
	/**
	 * Evaluated per call; zero or less skips nothing.
	 */
	private PlaceholderInt skipTargetsUpToIndex;
	private FilterSorter sorter = FilterSorter.NONE;

	/**
	 * The targeter that finds the entities, when this one only wraps it.
	 */
	protected final Optional<IEntityTargeter> wrapped;

	public IEntitySelector(SkillExecutor manager, MythicLineConfig mlc) {
		// Null leaves wrapped empty.
		this(manager, mlc, null);
	}

	public IEntitySelector(SkillExecutor manager, MythicLineConfig mlc, IEntityTargeter wrapped) {
		super(manager, mlc);
		this.wrapped = Optional.ofNullable(wrapped);

		// An explicit targetself wins. Otherwise ignoreself is negated, and otherwise the global
		// setting applies. For example, a line with only ignoreself=true gives targetSelf false.
		this.targetSelf = mlc.getBoolean(new String[] { "targetself", "self", "ts" },
				!mlc.getBoolean(new String[] { "ignoreself", "is" }, !ConfigExecutor.isTargetSelf()));
		// SELF is only ever INCLUDE or IGNORE, never ONLY.
		this.filters.put(TargetFilter.SELF, this.targetSelf ? TargetMode.INCLUDE : TargetMode.IGNORE);
		this.filters.put(TargetFilter.CREATIVE, this.readMode(mlc, new String[] { "targetcreative", "creative" }, mode(ConfigExecutor.isTargetCreativeMode())));
		this.filters.put(TargetFilter.SPECTATOR, this.readMode(mlc, new String[] { "targetspectator", "spectator" }, mode(ConfigExecutor.isTargetSpectatorMode())));
		this.filters.put(TargetFilter.PLAYERS, this.readMode(mlc, new String[] { "targetplayers", "players", "tp" }, mode(ConfigExecutor.isTargetPlayers())));
		// Unlike most kinds, mobs default to INCLUDE whatever the global settings say.
		this.filters.put(TargetFilter.MOBS, this.readMode(mlc, new String[] { "targetmobs", "mobs" }, TargetMode.INCLUDE));
		this.filters.put(TargetFilter.ARMOR_STANDS, this.readMode(mlc, new String[] { "targetarmorstands", "armorstands", "tas" }, mode(ConfigExecutor.isTargetArmorStands())));
		this.filters.put(TargetFilter.NPCS, this.readMode(mlc, new String[] { "targetnpcs", "npcs", "tnpc" }, mode(ConfigExecutor.isTargetCitizensNPCs())));
		this.filters.put(TargetFilter.SAME_FACTION, this.readMode(mlc, new String[] { "targetsamefaction", "samefaction", "tsf" }, mode(ConfigExecutor.isTargetSameFaction())));
		// NOT_LIVING, INVISIBLE and INVULNERABLE also default to INCLUDE without consulting the
		// global settings.
		this.filters.put(TargetFilter.NOT_LIVING, this.readMode(mlc, new String[] { "targetnotliving", "notliving", "tnl" }, TargetMode.INCLUDE));
		this.filters.put(TargetFilter.INVISIBLE, this.readMode(mlc, new String[] { "targetinvisible", "invisible" }, TargetMode.INCLUDE));
		this.filters.put(TargetFilter.INVULNERABLE, this.readMode(mlc, new String[] { "targetinvulnerable", "invulnerable" }, TargetMode.INCLUDE));

		this.limit = mlc.getPlaceholderInteger(new String[] { "limit" }, 0);
		this.skipTargetsUpToIndex = mlc.getPlaceholderInteger(new String[] { "skipTargetsUpToIndex", "stuti" }, 0);
		// Upper-cased so the sorter name is case-insensitive. An unknown name is logged and sorter
		// stays NONE.
		final String sort = mlc.getString(new String[] { "sort", "sortby" }, "NONE").toUpperCase();
		try {
			this.sorter = FilterSorter.valueOf(sort);
		} catch (Exception ex) {
			MythicLogger.errorTargeterConfig(this, mlc, "'" + sort + "' is not a valid sorter.");
		}
	}

	/**
	 * An option is true (keep), false (leave out) or "only" (keep only that kind).
	 */
	private TargetMode readMode(MythicLineConfig mlc, String[] keys, TargetMode def) {
		final String value = mlc.getString(keys, null);
		// An absent option yields the default. That default is the global setting for most kinds,
		// so a line option only needs to override it.
		if (value == null) return def;
		if (value.equalsIgnoreCase("only")) return TargetMode.ONLY;
		// parseBoolean treats anything except "true" (any case) as false. So a value like "yes"
		// becomes IGNORE and leaves that kind out.
		return mode(Boolean.parseBoolean(value));
	}

	private static TargetMode mode(boolean keep) {
		return keep ? TargetMode.INCLUDE : TargetMode.IGNORE;
	}

	@Override
	public abstract Collection<AbstractEntity> getEntities(SkillMetadata data);

	@Override
	public TargetMode getFilter(TargetFilter filter) {
		// getOrDefault evaluates the interface default on every call, even when the map holds the
		// kind.
		return this.filters.getOrDefault(filter, IEntityTargeter.super.getFilter(filter));
	}

	private boolean isOfKind(TargetFilter filter, AbstractEntity entity, SkillMetadata data) {
		// With no caster, SELF and SAME_FACTION never match.
		final AbstractEntity caster = data.getCaster() == null ? null : data.getCaster().getEntity();
		switch (filter) {
			case SELF:
				return caster != null && caster.getUniqueId().equals(entity.getUniqueId());
			case CREATIVE:
				return entity.isPlayer() && entity.asPlayer().isInCreativeMode();
			case SPECTATOR:
				return entity.isPlayer() && entity.asPlayer().isInSpectatorMode();
			case PLAYERS:
				return entity.isPlayer();
			case MOBS:
				return !entity.isPlayer() && entity.isLiving();
			case ARMOR_STANDS:
				return entity.getBukkitEntity() instanceof org.bukkit.entity.ArmorStand;
			case NPCS:
				return entity.isCitizensNPC();
			case SAME_FACTION:
				if (caster == null) return false;
				final Optional<String> a = caster.getFaction();
				final Optional<String> b = entity.getFaction();
				// Both factions must be present and equal, so two entities without a faction do
				// not count as the same faction.
				return a.isPresent() && b.isPresent() && a.get().equals(b.get());
			case NOT_LIVING:
				return !entity.isLiving();
			case INVISIBLE:
				// Only living entities can count as invisible.
				return entity.getBukkitEntity() instanceof org.bukkit.entity.LivingEntity living && living.isInvisible();
			case INVULNERABLE:
				// An entity with no Bukkit entity never counts as invulnerable.
				return entity.getBukkitEntity() != null && entity.getBukkitEntity().isInvulnerable();
			default:
				return false;
		}
	}

	/**
	 * Keeps the targets that pass the kind filters and target conditions, then sorts, skips and
	 * limits them.
	 */
	public void filter(SkillMetadata data, boolean targetCreative) {
		Collection<AbstractEntity> targets = data.getEntityTargets();
		// A null target list is left untouched rather than replaced by an empty one.
		if (targets == null) {
			return;
		}
		List<AbstractEntity> kept = new ArrayList<>(targets.size());
		for (AbstractEntity entity : targets) {
			// Nulls are dropped even when targetAll skips the kind filters.
			if (entity == null) continue;
			if (!this.targetAll && !this.passesFilters(entity, data, targetCreative)) continue;
			kept.add(entity);
		}
		data.setEntityTargets(kept);

		if (this.targetConditions != null) {
			MythicLogger.debug(DebugLevel.SKILL, "+ Applying target conditions");
			for (SkillCondition condition : this.targetConditions) {
				// A single failing condition clears every target, not just the ones it rejects,
				// and skips sorting.
				if (!condition.evaluateTargets(data)) {
					data.setEntityTargets(new ArrayList<>());
					return;
				}
			}
		}

		Stream<AbstractEntity> stream = data.getEntityTargets().stream();
		final int limit = this.limit.get(data);
		final int skip = this.skipTargetsUpToIndex.get(data);
		// Sorting is skipped when nothing is cut, since order then changes nothing downstream
		// here.
		if (limit > 0 || skip > 0) {
			final AbstractLocation origin = data.getOrigin();
			switch (this.sorter) {
				case RANDOM:
					// Streams cannot shuffle, so the targets are collected into a list, shuffled,
					// and streamed again.
					stream = stream.collect(Collectors.collectingAndThen(Collectors.toList(), collected -> {
						Collections.shuffle(collected);
						return collected.stream();
					}));
					break;
				case NEAREST:
					// Compares squared distances from the origin to each entity's location, not
					// its box. This gives the same order as plain distances without square roots.
					stream = stream.sorted((o1, o2) -> Double.compare(origin.distanceSquared(o1.getLocation()), origin.distanceSquared(o2.getLocation())));
					break;
				case FURTHEST:
					stream = stream.sorted((o1, o2) -> Double.compare(origin.distanceSquared(o2.getLocation()), origin.distanceSquared(o1.getLocation())));
					break;
				case LOWEST_HEALTH:
					stream = stream.sorted((o1, o2) -> Double.compare(o1.getHealth(), o2.getHealth()));
					break;
				case HIGHEST_HEALTH:
					stream = stream.sorted((o1, o2) -> Double.compare(o2.getHealth(), o1.getHealth()));
					break;
				default:
					break;
			}
		}
		// Skip runs before limit. For example, 10 targets sorted NEAREST with skip=2 and limit=3
		// keep the third to fifth nearest.
		if (skip > 0) {
			stream = stream.skip(skip);
		}
		if (limit > 0) {
			stream = stream.limit(limit);
		}
		// Always stores a new mutable ArrayList, even when nothing was cut.
		data.setEntityTargets(stream.collect(Collectors.toCollection(ArrayList::new)));
	}

	private boolean passesFilters(AbstractEntity entity, SkillMetadata data, boolean targetCreative) {
		// The kinds with no line option of their own follow Targeters.DefaultEntityFilters alone.
		final org.bukkit.entity.Entity bukkit = entity.getBukkitEntity();
		// Each of these global category settings rejects the entity outright when false, before
		// any per-kind mode is checked. The owner check applies only when the caster is an
		// ActiveMob whose owner UUID equals the entity's. The non-mythic check covers living
		// non-players that the mob manager does not know.
		if (!ConfigExecutor.isTargetMarkers() && bukkit != null && bukkit.getType() == org.bukkit.entity.EntityType.MARKER
				|| !ConfigExecutor.isTargetAnimals() && entity.isAnimal()
				|| !ConfigExecutor.isTargetCreatures() && entity.isCreature()
				|| !ConfigExecutor.isTargetMonsters() && entity.isMonster()
				|| !ConfigExecutor.isTargetWaterMobs() && entity.isWaterMob()
				|| !ConfigExecutor.isTargetFlyingMobs() && entity.isFlyingMob()
				|| !ConfigExecutor.isTargetVillagers() && bukkit instanceof org.bukkit.entity.Villager
				|| !ConfigExecutor.isTargetOwner() && data.getCaster() instanceof ActiveMob am && am.getOwner().map(entity.getUniqueId()::equals).orElse(false)
				|| !ConfigExecutor.isTargetNonMythic() && !entity.isPlayer() && entity.isLiving() && !getPlugin().getMobManager().isActiveMob(entity)) {
			return false;
		}
		// Every kind is checked. IGNORE rejects entities of that kind, ONLY rejects entities not
		// of it, and INCLUDE rejects nothing. Several ONLY modes combine: players=only with
		// creative=only keeps only creative players.
		for (TargetFilter filter : TargetFilter.values()) {
			TargetMode mode = this.getFilter(filter);
			// The caller's targetCreative flag forces CREATIVE to INCLUDE, overriding both false
			// and "only" from the line.
			if (filter == TargetFilter.CREATIVE && targetCreative) {
				mode = TargetMode.INCLUDE;
			}
			final boolean ofKind = this.isOfKind(filter, entity, data);
			if (mode == TargetMode.IGNORE && ofKind) return false;
			if (mode == TargetMode.ONLY && !ofKind) return false;
		}
		return true;
	}

	/**
	 * The vector from the location to the point of the entity's box nearest to it.
	 */
	protected AbstractVector closestPoint(AbstractLocation location, AbstractEntity entity) {
		final double x = location.getX(), y = location.getY(), z = location.getZ();
		BoundingBox box = entity.getBukkitEntity() == null ? null : entity.getBukkitEntity().getBoundingBox();
		// Without a Bukkit entity or box, the vector points to the entity's location instead.
		if (box == null) {
			final AbstractLocation l = entity.getLocation();
			return new AbstractVector(l.getX() - x, l.getY() - y, l.getZ() - z);
		}
		// Clamping each coordinate into the box's range gives the nearest box point. For example,
		// a box spanning x 0 to 1 and a location at x 3 gives cx 1 and a vector x of -2. A
		// location inside the box gives zero.
		final double cx = Math.max(box.getMinX(), Math.min(x, box.getMaxX()));
		final double cy = Math.max(box.getMinY(), Math.min(y, box.getMaxY()));
		final double cz = Math.max(box.getMinZ(), Math.min(z, box.getMaxZ()));
		return new AbstractVector(cx - x, cy - y, cz - z);
	}

	/**
	 * The squared distance from the location to the entity's box (zero inside it).
	 */
	protected double distanceSquared(AbstractLocation location, AbstractEntity entity) {
		final AbstractVector v = this.closestPoint(location, entity);
		// Left squared so callers compare it with a squared radius and avoid a square root.
		return v.getX() * v.getX() + v.getY() * v.getY() + v.getZ() * v.getZ();
	}
}
