/*
 * Carries the state of one skill execution: cause, caster, trigger, origin, targets, power, flags,
 * variables and two maps. There are three levels of copying. `deepClone` copies the target
 * collections and parameters and shares every other reference, including the termination flag and
 * the caster stats. `deeperClone` also copies the variables. The no-target variants then null out
 * the targets.
 */
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.ExecutionAudienceState;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.variables.VariableRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The skill metadata passed from mechanic to mechanic. Clones get their own target collections
 * and parameters; the free-form metadata map, the skill variables and the audience state are
 * shared by a metadata and its clones (a deeper clone copies the variables too).
 */
public class SkillMetadataImpl implements SkillMetadata, Cloneable {

	private SkillTrigger cause;
	private SkillCaster caster;
	private AbstractEntity trigger;
	/**
	 * Null means `getOrigin` falls back to the caster's current location.
	 */
	private AbstractLocation origin;
	/**
	 * Either target collection may be null; only the location getter turns null into an empty
	 * list.
	 */
	private Collection<AbstractEntity> entityTargets;
	private Collection<AbstractLocation> locationTargets;
	private float power = 1F;
	private boolean isAsync = false;
	private boolean executeAfterDeath = false;
	private IParentSkill callingEvent;
	private SkillTriggerMetadata triggerMetadata;
	private VariableRegistry variables;
	/**
	 * Copied into a new map for each clone, so a clone can change parameters without affecting the
	 * original.
	 */
	private Map<String, Object> parameters = new ConcurrentHashMap<>();
	private Map<String, Object> metadata = new ConcurrentHashMap<>();
	private ExecutionAudienceState executionAudienceState = new ExecutionAudienceState();
	private AbstractItemStack casterItem;
	private StatSnapshot casterStats;
	/**
	 * Set once the execution this metadata belongs to has been ended; shared with clones.
	 */
	private AtomicBoolean terminated = new AtomicBoolean(false);

	public SkillMetadataImpl(SkillTrigger cause, SkillCaster caster, AbstractEntity trigger) {
		// The origin starts at the caster's location and the power at the caster's power; with a
		// null caster they are null and 1.
		this(cause, caster, trigger, caster == null ? null : caster.getLocation(), null, null, caster == null ? 1F : caster.getPower());
	}

	public SkillMetadataImpl(SkillTrigger cause, SkillCaster caster, AbstractEntity trigger, AbstractLocation origin,
			Collection<AbstractEntity> entityTargets, Collection<AbstractLocation> locationTargets, float power) {
		this.cause = cause;
		this.caster = caster;
		this.trigger = trigger;
		this.origin = origin;
		this.entityTargets = entityTargets;
		this.locationTargets = locationTargets;
		this.power = power;
		// Each new metadata starts with its own empty variable registry.
		this.variables = new VariableRegistry();
	}

	@Override
	public SkillTrigger getCause() {
		return this.cause;
	}

	@Override
	public SkillMetadata setCause(SkillTrigger cause) {
		this.cause = cause;
		return this;
	}

	@Override
	public SkillCaster getCaster() {
		return this.caster;
	}

	@Override
	public SkillMetadata setCaster(SkillCaster caster) {
		this.caster = caster;
		return this;
	}

	@Override
	public AbstractEntity getTrigger() {
		return this.trigger;
	}

	@Override
	public SkillMetadata setTrigger(AbstractEntity trigger) {
		this.trigger = trigger;
		return this;
	}

	/**
	 * Where the skill comes from; the caster's location when none was set.
	 */
	@Override
	public AbstractLocation getOrigin() {
		// Computed on each call and not stored, so a moving caster gives a moving origin. It needs
		// a caster with an entity.
		if (this.origin == null && this.caster != null && this.caster.getEntity() != null) {
			return this.caster.getLocation();
		}
		return this.origin;
	}

	@Override
	public SkillMetadata setOrigin(AbstractLocation origin) {
		this.origin = origin;
		return this;
	}

	@Override
	public float getPower() {
		return this.power;
	}

	@Override
	public SkillMetadata setPower(float power) {
		this.power = power;
		return this;
	}

	@Override
	public Collection<AbstractEntity> getEntityTargets() {
		return this.entityTargets;
	}

	@Override
	public SkillMetadata setEntityTargets(Collection<AbstractEntity> targets) {
		this.entityTargets = targets;
		return this;
	}

	/**
	 * Makes the entity the only target; location targets are dropped.
	 */
	@Override
	public SkillMetadata setEntityTarget(AbstractEntity target) {
		final Collection<AbstractEntity> targets = new ArrayList<>(1);
		// A null target leaves an empty list rather than a null one.
		if (target != null) targets.add(target);
		this.entityTargets = targets;
		this.locationTargets = null;
		return this;
	}

	@Override
	public Collection<AbstractLocation> getLocationTargets() {
		// Never returns null, unlike `getEntityTargets`.
		return this.locationTargets == null ? Collections.emptyList() : this.locationTargets;
	}

	@Override
	public SkillMetadata setLocationTargets(Collection<AbstractLocation> targets) {
		this.locationTargets = targets;
		return this;
	}

	/**
	 * Makes the location the only target; entity targets are dropped.
	 */
	@Override
	public SkillMetadata setLocationTarget(AbstractLocation target) {
		final Collection<AbstractLocation> targets = new ArrayList<>(1);
		if (target != null) targets.add(target);
		this.locationTargets = targets;
		this.entityTargets = null;
		return this;
	}

	@Override
	public boolean getIsAsync() {
		return this.isAsync;
	}

	@Override
	public SkillMetadata setIsAsync(boolean async) {
		this.isAsync = async;
		return this;
	}

	@Override
	public IParentSkill getCallingEvent() {
		return this.callingEvent;
	}

	@Override
	public SkillMetadata setCallingEvent(IParentSkill parent) {
		this.callingEvent = parent;
		return this;
	}

	@Override
	public SkillTriggerMetadata getTriggerMetadata() {
		return this.triggerMetadata;
	}

	@Override
	public SkillMetadata setTriggerMetadata(SkillTriggerMetadata triggerMetadata) {
		this.triggerMetadata = triggerMetadata;
		return this;
	}

	@Override
	public VariableRegistry getVariables() {
		return this.variables;
	}

	@Override
	public SkillMetadata setVariables(VariableRegistry variables) {
		this.variables = variables;
		return this;
	}

	@Override
	public Map<String, Object> getParameters() {
		return this.parameters;
	}

	@Override
	public boolean isExecuteAfterDeath() {
		return this.executeAfterDeath;
	}

	@Override
	public SkillMetadata setExecuteAfterDeath(boolean executeAfterDeath) {
		this.executeAfterDeath = executeAfterDeath;
		return this;
	}

	@Override
	public AbstractItemStack getCasterItem() {
		return this.casterItem;
	}

	@Override
	public SkillMetadata setCasterItem(AbstractItemStack item) {
		this.casterItem = item;
		return this;
	}

	@Override
	public ExecutionAudienceState getExecutionAudienceState() {
		return this.executionAudienceState;
	}

	@Override
	public Optional<StatSnapshot> getCasterStats() {
		// A fixed snapshot wins; otherwise the caster's live stat registry is used. The result is
		// empty without a caster or an entity.
		if (this.casterStats != null) return Optional.of(this.casterStats);
		if (this.caster == null || this.caster.getEntity() == null) return Optional.empty();
		return Optional.ofNullable(this.caster.getStatRegistry());
	}

	/**
	 * Fixes the caster stats this execution uses (a snapshot taken when it started).
	 */
	public void setCasterStats(StatSnapshot casterStats) {
		this.casterStats = casterStats;
	}

	/**
	 * Uses the given flag to mark this metadata (and the clones made from it after this call) as
	 * terminated.
	 */
	@Override
	public void setTerminatedReference(AtomicBoolean terminated) {
		// A null flag is replaced by a fresh one. Sharing one flag means `terminate` on any holder
		// marks them all.
		this.terminated = terminated == null ? new AtomicBoolean(false) : terminated;
	}

	@Override
	public void terminate() {
		this.terminated.set(true);
	}

	@Override
	public boolean isTerminated() {
		return this.terminated.get();
	}

	/*
	 * Metadata
	 */

	public Map<String, Object> getMetadata() {
		return this.metadata;
	}

	/**
	 * Replaces the metadata map (a view over the shared one, for instance).
	 */
	public void setMetadata(Map<String, Object> metadata) {
		// After this replacement, this metadata no longer uses the map that earlier clones share.
		this.metadata = metadata;
	}

	/**
	 * A null value removes the key.
	 */
	@Override
	public SkillMetadata setMetadata(String key, Object value) {
		// The default `ConcurrentHashMap` rejects null values, so a null value is turned into a
		// removal.
		if (value == null) {
			this.metadata.remove(key);
		} else {
			this.metadata.put(key, value);
		}
		return this;
	}

	@Override
	public Optional<Object> getMetadata(String key) {
		// A null key is answered directly because `ConcurrentHashMap.get` throws on null keys.
		if (key == null) return Optional.empty();
		return Optional.ofNullable(this.metadata.get(key));
	}

	@Override
	public <T> Optional<T> getMetadata(Class<T> clazz, String key) {
		Objects.requireNonNull(clazz, "clazz");
		final Object value = key == null ? null : this.metadata.get(key);
		// A missing value or one of another type gives empty: an `Integer` asked for as a `String`
		// gives empty.
		if (!clazz.isInstance(value)) return Optional.empty();
		return Optional.of(clazz.cast(value));
	}

	@Override
	public Optional<Object> removeMetadata(String key) {
		if (key == null) return Optional.empty();
		return Optional.ofNullable(this.metadata.remove(key));
	}

	@Override
	public <T> Optional<T> removeMetadata(Class<T> clazz, String key) {
		Objects.requireNonNull(clazz, "clazz");
		// The entry is removed even when its type does not match; the result is empty in that
		// case.
		final Object value = key == null ? null : this.metadata.remove(key);
		if (!clazz.isInstance(value)) return Optional.empty();
		return Optional.of(clazz.cast(value));
	}

	@Override
	public void clearMetadata() {
		// Clones share this map, so clearing it clears their metadata too.
		this.metadata.clear();
	}

	/*
	 * Cloning
	 */

	@Override
	public SkillMetadataImpl deepClone() {
		try {
			// `Object.clone` copies fields shallowly: the metadata map, variables, audience state,
			// termination flag and caster stats stay shared.
			final SkillMetadataImpl clone = (SkillMetadataImpl) super.clone();
			// A null target collection stays null in the clone.
			clone.entityTargets = this.entityTargets == null ? null : new ArrayList<>(this.entityTargets);
			clone.locationTargets = this.locationTargets == null ? null : new ArrayList<>(this.locationTargets);
			clone.parameters = new ConcurrentHashMap<>(this.parameters);
			return clone;
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public SkillMetadataImpl deeperClone() {
		final SkillMetadataImpl clone = this.deepClone();
		if (this.variables != null) {
			try {
				// If the registry cannot be cloned, a new one is built from its map contents.
				clone.variables = this.variables.clone();
			} catch (CloneNotSupportedException ex) {
				clone.variables = new VariableRegistry(this.variables.asMap());
			}
		}
		return clone;
	}

	@Override
	public SkillMetadataImpl deeperClone(boolean withTargets) {
		final SkillMetadataImpl clone = this.deeperClone();
		// Passing false drops both target kinds, the same as `deepCloneNoTargets` but with copied
		// variables.
		if (!withTargets) {
			clone.entityTargets = null;
			clone.locationTargets = null;
		}
		return clone;
	}

	@Override
	public SkillMetadataImpl deepCloneNoTargets() {
		final SkillMetadataImpl clone = this.deepClone();
		clone.entityTargets = null;
		clone.locationTargets = null;
		return clone;
	}

	@Override
	public String toString() {
		// The caster is printed as its entity.
		return "SkillMetadata{cause=" + this.cause + ", caster=" + (this.caster == null ? null : this.caster.getEntity()) + ", trigger=" + this.trigger
				+ ", entityTargets=" + (this.entityTargets == null ? Collections.emptyList() : this.entityTargets)
				+ ", locationTargets=" + (this.locationTargets == null ? Collections.emptyList() : this.locationTargets) + ", power=" + this.power + "}";
	}
}
