/*
 * Runs a hit skill on a target and then hops the chain to nearby living entities, one at a time.
 * castAtEntity resolves bounces, radius and delay once, then calls hit, which runs the skill on a
 * clone of the metadata and asks findNext for the next entity. findNext filters the nearby
 * entities and the BounceSelector picks one of them. A single set of hit UUIDs is shared by every
 * step, delayed or not, so no entity is hit twice in one chain. With bounces 2, up to three
 * entities are hit: the target plus two hops.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Runs a skill on the target, then bounces to another entity near it and runs the skill there,
 * as many times as bounces allows; each entity is hit once.
 */
@MythicMechanic(author = "Ashijin", name = "chain", description = "Casts a metaskill that bounces between nearby entities")
public class ChainMechanic extends SkillMechanic implements ITargetedEntitySkill {

	/**
	 * Which nearby entity the chain bounces to.
	 */
	public enum BounceSelector {
		CLOSEST, FURTHEST, RANDOM, LOWEST_HEALTH, HIGHEST_HEALTH;

		/**
		 * A null or unknown name falls back to CLOSEST; "nearest" is upper-cased and rewritten, so
		 * it becomes CLOSEST as well.
		 */
		public static BounceSelector of(String string) {
			if (string == null) return CLOSEST;
			try {
				return BounceSelector.valueOf(string.toUpperCase(Locale.ROOT).replace("NEAREST", "CLOSEST"));
			} catch (IllegalArgumentException ex) {
				return CLOSEST;
			}
		}

		/**
		 * Picks the next entity among the candidates, measured from the location.
		 */
		public AbstractEntity select(AbstractLocation from, List<AbstractEntity> candidates) {
			// Returns null when no candidate is left, which ends the chain in hit.
			if (candidates.isEmpty()) return null;
			switch (this) {
				case RANDOM:
					// Every candidate has an equal chance of being picked.
					return candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
				case FURTHEST:
					return candidates.stream().max((a, b) -> Double.compare(from.distanceSquared(a.getLocation()), from.distanceSquared(b.getLocation()))).orElse(null);
				case LOWEST_HEALTH:
					return candidates.stream().min((a, b) -> Double.compare(a.getHealth(), b.getHealth())).orElse(null);
				case HIGHEST_HEALTH:
					return candidates.stream().max((a, b) -> Double.compare(a.getHealth(), b.getHealth())).orElse(null);
				default:
					// CLOSEST and any other value pick the smallest squared distance from the
					// entity just hit.
					return candidates.stream().min((a, b) -> Double.compare(from.distanceSquared(a.getLocation()), from.distanceSquared(b.getLocation()))).orElse(null);
			}
		}
	}

	@MythicField(name = "bounces", aliases = { "b" }, defValue = "2", description = "How many times the chain bounces")
	protected PlaceholderInt bounces;
	@MythicField(name = "bounceRadius", aliases = { "radius", "r" }, defValue = "5", description = "How far the chain bounces")
	protected PlaceholderDouble bounceRadius;
	@MythicField(name = "bounceDelay", aliases = { "delay", "d" }, defValue = "0", description = "Ticks between bounces")
	protected PlaceholderInt bounceDelay;
	@MythicField(name = "bounceSelector", aliases = { "selector", "bs" }, defValue = "CLOSEST", description = "Which entity the chain bounces to")
	protected BounceSelector bounceSelector;
	@MythicField(name = "hitSkill", aliases = { "onHit", "oh", "skill", "s" }, description = "The skill run on each entity hit")
	protected String hitSkillName;
	protected Optional<Skill> hitSkill = Optional.empty();
	protected String bounceConditionString;
	/**
	 * Stays null when no conditions are configured, which lets every entity pass; it is only
	 * filled by the queued pass.
	 */
	protected List<SkillCondition> bounceConditions = null;

	public ChainMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		this.bounces = mlc.getPlaceholderInteger(new String[] { "bounces", "b" }, 2);
		this.bounceRadius = mlc.getPlaceholderDouble(new String[] { "bounceradius", "bouncerange", "radius", "range", "r" }, 5.0);
		this.bounceDelay = mlc.getPlaceholderInteger(new String[] { "bouncedelay", "delay", "d" }, 0);
		this.bounceSelector = BounceSelector.of(mlc.getString(new String[] { "bounceselector", "selector", "bs" }, "CLOSEST"));
		// "skill", "s", "meta" and "m" are also accepted here as aliases for the hit skill.
		this.hitSkillName = mlc.getString(new String[] { "hitskill", "onhitskill", "onhit", "oh", "skill", "s", "meta", "m" }, null);
		this.bounceConditionString = mlc.getString(new String[] { "bounceconditions", "conditions", "cond", "c" }, null);

		manager.queueSecondPass(() -> {
			if (this.hitSkillName != null) {
				this.hitSkill = manager.getSkill(this.file, this, this.hitSkillName);
				if (this.hitSkill.isEmpty()) {
					MythicLogger.errorMechanicConfig(this, mlc, "Could not find hit skill " + this.hitSkillName);
				}
			}
			if (this.bounceConditionString != null) {
				this.bounceConditions = manager.getConditions(this.bounceConditionString);
			}
		});
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Shared by every step of this chain, including steps run later through the scheduler.
		final Set<UUID> hit = new HashSet<>();
		final int bounces = this.bounces.get(data, target);
		final double radius = this.bounceRadius.get(data, target);
		// A negative delay counts as 0, which makes every bounce run at once and recursively.
		final int delay = Math.max(0, this.bounceDelay.get(data, target));
		this.hit(data, target, hit, bounces, radius, delay);
		return SkillResult.SUCCESS;
	}

	private void hit(SkillMetadata data, AbstractEntity target, Set<UUID> hit, int bouncesLeft, double radius, int delay) {
		// Checked again on every step, because a delayed hop can reach an entity that has died in
		// the meantime.
		if (target == null || target.isDead()) return;
		hit.add(target.getUniqueId());
		// Each hit gets its own clone, so setting the entity target does not change the metadata
		// passed on to later hops.
		final SkillMetadata meta = data.deepClone();
		meta.setEntityTarget(target);
		this.hitSkill.ifPresent(skill -> skill.execute(meta));

		// The skill has already run on this entity, so reaching zero bounces ends the chain after
		// the hit, not before it.
		if (bouncesLeft <= 0) return;
		final AbstractEntity next = this.findNext(data, target, hit, radius);
		if (next == null) return;
		if (delay > 0) {
			// The same set and the unchanged data are captured, and the bounce count drops by one
			// for each hop.
			Schedulers.sync().runLater(() -> this.hit(data, next, hit, bouncesLeft - 1, radius, delay), delay);
		} else {
			this.hit(data, next, hit, bouncesLeft - 1, radius, delay);
		}
	}

	private AbstractEntity findNext(SkillMetadata data, AbstractEntity from, Set<UUID> hit, double radius) {
		final AbstractLocation location = from.getLocation();
		final double radiusSq = radius * radius;
		final AbstractEntity caster = data.getCaster().getEntity();
		// The radius is checked again by squared distance below; entities that are not living are
		// left out here.
		final Collection<AbstractEntity> nearby = location.getWorld().getEntitiesNearLocation(location, radius, AbstractEntity::isLiving);
		final List<AbstractEntity> candidates = new ArrayList<>();
		for (AbstractEntity entity : nearby) {
			if (hit.contains(entity.getUniqueId())) continue;
			// The caster is never a candidate, even if it is standing inside the radius.
			if (caster != null && entity.getUniqueId().equals(caster.getUniqueId())) continue;
			if (entity.isDead() || location.distanceSquared(entity.getLocation()) > radiusSq) continue;
			if (!this.passesBounceConditions(data, entity)) continue;
			candidates.add(entity);
		}
		return this.bounceSelector.select(location, candidates);
	}

	private boolean passesBounceConditions(SkillMetadata data, AbstractEntity entity) {
		if (this.bounceConditions == null) return true;
		for (SkillCondition condition : this.bounceConditions) {
			// The conditions are checked against the original metadata of the caster, and the
			// first one that fails rules the entity out.
			if (!condition.evaluateToEntity(data, entity)) return false;
		}
		return true;
	}
}
