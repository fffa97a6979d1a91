package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillHolder;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.cooldowns.ChargeRestoreOrder;
import io.lumine.mythic.core.skills.cooldowns.CooldownMode;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * What meta skills and mechanics share: the conditions that gate them (caster, target and
 * trigger conditions), a cooldown with charges kept per caster, the pack they came from and the
 * thread they may run on.
 */
public abstract class AbstractSkill implements SkillHolder {

	@Getter
	protected final MythicBukkit plugin;
	@Getter
	protected final SkillExecutor manager;

	/**
	 * Identifies this skill in the cooldown registries of casters.
	 */
	@Getter
	protected final UUID uuid = UUID.randomUUID();

	@Getter @Setter
	protected Pack pack;

	@Getter @Setter
	protected ThreadSafetyLevel threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

	/**
	 * Null and an empty list both mean no conditions; the has... methods treat them alike.
	 */
	protected List<SkillCondition> conditions = null;
	protected List<SkillCondition> conditionsTarget = null;
	protected List<SkillCondition> conditionsTrigger = null;

	protected PlaceholderDouble cooldown = null;
	@Getter
	protected int charges = 1;
	@Getter
	protected CooldownMode cooldownMode = CooldownMode.SEQUENTIAL;

	/**
	 * Cooldowns of casters that keep no cooldown registry of their own (mobs, plain entities),
	 * keyed by the caster entity's unique id; the value is the time the cooldown ends.
	 */
	private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();

	public AbstractSkill(SkillExecutor manager) {
		this.manager = manager;
		// Without a manager, the plugin comes from the static instance and getManager returns
		// null.
		this.plugin = manager != null ? manager.getPlugin() : MythicBukkit.inst();
	}

	/*
	 * Conditions
	 */

	/**
	 * The caster conditions; null when there are none.
	 */
	public List<SkillCondition> getConditions() {
		return this.conditions;
	}

	public List<SkillCondition> getTargetConditions() {
		return this.conditionsTarget;
	}

	public List<SkillCondition> getTriggerConditions() {
		return this.conditionsTrigger;
	}

	public boolean hasConditions() {
		return this.conditions != null && !this.conditions.isEmpty();
	}

	public boolean hasTargetConditions() {
		return this.conditionsTarget != null && !this.conditionsTarget.isEmpty();
	}

	public boolean hasTriggerConditions() {
		return this.conditionsTrigger != null && !this.conditionsTrigger.isEmpty();
	}

	/**
	 * Whether the caster passes the caster conditions.
	 */
	public boolean isUsableFromCaster(SkillMetadata data) {
		if (this.conditions != null) {
			// Conditions run in list order, and the first failure stops the check.
			for (SkillCondition condition : this.conditions) {
				if (!condition.evaluateCaster(data)) {
					MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "! Skill not usable: caster condition {0} failed", condition.getConditionLine());
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Whether the skill may run: caster conditions, trigger conditions and target conditions
	 * (which also narrow the targets) all pass.
	 */
	public boolean isUsable(SkillMetadata data) {
		return this.isUsable(data, null);
	}

	public boolean isUsable(SkillMetadata data, SkillTrigger cause) {
		// Caster, then trigger, then target conditions. Target conditions go last, so they narrow
		// the targets only after the others have passed.
		if (!this.isUsableFromCaster(data)) {
			return false;
		}
		if (this.conditionsTrigger != null) {
			for (SkillCondition condition : this.conditionsTrigger) {
				if (!condition.evaluateTrigger(data)) {
					MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "! Skill not usable: trigger condition {0} failed", condition.getConditionLine());
					return false;
				}
			}
		}
		if (this.conditionsTarget != null) {
			for (SkillCondition condition : this.conditionsTarget) {
				if (!condition.evaluateTargets(data)) {
					MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "! Skill not usable: target condition {0} failed", condition.getConditionLine());
					return false;
				}
			}
		}
		return true;
	}

	/*
	 * Cooldowns
	 */

	public boolean hasCooldown() {
		return this.cooldown != null;
	}

	public double getCooldownSeconds(SkillMetadata data) {
		// Evaluated against the metadata on each call, so a placeholder cooldown can differ per
		// cast. It is 0 when no cooldown is set.
		return this.cooldown == null ? 0 : this.cooldown.get(data);
	}

	private long now() {
		return System.currentTimeMillis();
	}

	public boolean onCooldown(SkillCaster caster) {
		if (caster == null) return false;
		// Player profiles keep their own registry; other casters use the map keyed by entity id.
		if (caster instanceof PlayerData) {
			return caster.isSkillOnCooldown(this);
		}
		AbstractEntity entity = caster.getEntity();
		if (entity == null) return false;
		final Long end = this.cooldowns.get(entity.getUniqueId());
		// Strictly greater, so at the exact end millisecond the cooldown is over.
		return end != null && end > this.now();
	}

	public boolean isRecharging(SkillCaster caster) {
		if (caster instanceof PlayerData profile) {
			return profile.isSkillRecharging(this);
		}
		return this.onCooldown(caster);
	}

	/**
	 * The remaining cooldown in seconds.
	 */
	public double getCooldown(SkillCaster caster) {
		return this.getCooldownMillis(caster) / 1000D;
	}

	public long getCooldownMillis(SkillCaster caster) {
		if (caster == null) return 0L;
		if (caster instanceof PlayerData) {
			final double remaining = caster.getSkillCooldownRemainingMillis(this);
			// Infinite or very large remaining times are clamped to Long.MAX_VALUE.
			return remaining >= Long.MAX_VALUE ? Long.MAX_VALUE : (long) remaining;
		}
		AbstractEntity entity = caster.getEntity();
		if (entity == null) return 0L;
		final Long end = this.cooldowns.get(entity.getUniqueId());
		// Expired entries that are not yet purged read as 0, never negative.
		return end == null ? 0L : Math.max(0L, end - this.now());
	}

	/**
	 * Puts the skill on cooldown for the caster; zero or less clears it.
	 */
	public void setCooldown(SkillCaster caster, double seconds) {
		if (caster == null) return;
		if (caster instanceof PlayerData) {
			// Profiles get the millisecond value as it is, even when it is zero or negative.
			caster.setSkillCooldownMillis(this, seconds * 1000D);
			return;
		}
		AbstractEntity entity = caster.getEntity();
		if (entity == null) return;
		if (seconds <= 0) {
			this.cooldowns.remove(entity.getUniqueId());
		} else {
			// A cooldown of 2.5 s stores now + 2500; fractions of a millisecond are cut off.
			this.cooldowns.put(entity.getUniqueId(), this.now() + (long) (seconds * 1000D));
		}
	}

	/**
	 * Drops the kept cooldowns that have run out.
	 */
	public void purgeExpiredCooldowns() {
		final long now = this.now();
		// Entries for other casters are removed only here or by a cooldown of 0 or less.
		this.cooldowns.values().removeIf(end -> end <= now);
	}

	public int getAvailableCharges(SkillCaster caster) {
		if (caster instanceof PlayerData profile) {
			return profile.getAvailableSkillCharges(this);
		}
		// Other casters share one cooldown across charges, so they have all charges or none.
		return this.onCooldown(caster) ? 0 : this.charges;
	}

	public int getOverflowCharges(SkillCaster caster) {
		if (caster instanceof PlayerData profile) {
			return profile.getOverflowSkillCharges(this);
		}
		return 0;
	}

	public void addCharges(SkillCaster caster, int amount, ChargeRestoreOrder order, boolean ignoreCap) {
		if (caster instanceof PlayerData profile) {
			profile.addSkillCharges(this, amount, order, ignoreCap);
			return;
		}
		// For other casters, any positive amount ends the cooldown at once and restores every
		// charge.
		if (amount > 0) {
			this.setCooldown(caster, 0);
		}
	}

	/**
	 * Takes a charge for the caster and starts its cooldown; false when none is left.
	 */
	protected boolean consumeCharge(SkillCaster caster, double seconds) {
		if (caster instanceof PlayerData profile) {
			return profile.consumeSkillCharge(this, (long) (seconds * 1000D));
		}
		// With 0 seconds or less, setCooldown clears the entry, so the skill stays ready after
		// use.
		if (this.onCooldown(caster)) {
			return false;
		}
		this.setCooldown(caster, seconds);
		return true;
	}
}
