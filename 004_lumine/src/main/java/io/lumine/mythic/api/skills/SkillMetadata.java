package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.variables.VariableRegistry;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Everything one execution of a skill carries: who casts it (caster), what started it (cause and
 * trigger entity), where it comes from (origin), what it hits (entity or location targets), its
 * power, its skill-scoped variables and parameters, and free-form metadata.
 */
public interface SkillMetadata extends PlaceholderMeta {

    SkillTrigger getCause();

    /**
     * Each setter returns a SkillMetadata, so calls can be chained.
     */
    SkillMetadata setCause(SkillTrigger cause);

    @Override
    SkillCaster getCaster();

    SkillMetadata setCaster(SkillCaster caster);

    @Override
    AbstractEntity getTrigger();

    SkillMetadata setTrigger(AbstractEntity trigger);

    AbstractLocation getOrigin();

    SkillMetadata setOrigin(AbstractLocation origin);

    float getPower();

    SkillMetadata setPower(float power);

    Collection<AbstractEntity> getEntityTargets();

    SkillMetadata setEntityTargets(Collection<AbstractEntity> targets);

    SkillMetadata setEntityTarget(AbstractEntity target);

    Collection<AbstractLocation> getLocationTargets();

    SkillMetadata setLocationTargets(Collection<AbstractLocation> targets);

    SkillMetadata setLocationTarget(AbstractLocation target);

    default boolean hasEntityTargets() {
        // False for a null collection as well as an empty one.
        return this.getEntityTargets() != null && !this.getEntityTargets().isEmpty();
    }

    default boolean hasLocationTargets() {
        // As with entity targets, a null collection counts as no targets.
        return this.getLocationTargets() != null && !this.getLocationTargets().isEmpty();
    }

    boolean getIsAsync();

    default boolean isAsync() {
        // Only getIsAsync needs an implementation; this name reads the same flag.
        return this.getIsAsync();
    }

    SkillMetadata setIsAsync(boolean async);

    IParentSkill getCallingEvent();

    SkillMetadata setCallingEvent(IParentSkill parent);

    /**
     * Whether the running skill that started this one has been cancelled.
     */
    default boolean isParentCancelled() {
        // With no calling event this is false, so a skill that nothing started never counts as
        // cancelled.
        return this.getCallingEvent() != null && this.getCallingEvent().getCancelled();
    }

    /**
     * Cancels the running skill that started this one.
     */
    default void cancelEvent() {
        // Without a calling event there is nothing to cancel, and the call does nothing.
        if (this.getCallingEvent() != null) {
            this.getCallingEvent().setCancelled();
        }
    }

    SkillTriggerMetadata getTriggerMetadata();

    SkillMetadata setTriggerMetadata(SkillTriggerMetadata triggerMetadata);

    VariableRegistry getVariables();

    SkillMetadata setVariables(VariableRegistry variables);

    Map<String, Object> getParameters();

    boolean isExecuteAfterDeath();

    SkillMetadata setExecuteAfterDeath(boolean executeAfterDeath);

    AbstractItemStack getCasterItem();

    SkillMetadata setCasterItem(AbstractItemStack item);

    ExecutionAudienceState getExecutionAudienceState();

    /**
     * The stats of the caster, if it has any.
     */
    Optional<StatSnapshot> getCasterStats();

    default Optional<Set<UUID>> getExecutionAudience() {
        // The audience methods all go through the audience state, which deep clones share with
        // this metadata, so setting it on a clone changes it here too.
        return this.getExecutionAudienceState().get();
    }

    default boolean hasExecutionAudience() {
        return this.getExecutionAudienceState().isPresent();
    }

    /**
     * Returns this, so it chains like the setters.
     */
    default SkillMetadata setExecutionAudience(Collection<UUID> audience) {
        this.getExecutionAudienceState().set(audience);
        return this;
    }

    @Override
    SkillMetadata setMetadata(String key, Object value);

    /**
     * A copy whose target collections, parameters and metadata are its own; variables and the
     * audience state are shared with this one.
     */
    SkillMetadata deepClone();

    /**
     * A deep clone that also copies the skill variables.
     */
    SkillMetadata deeperClone();

    /**
     * A deeper clone that keeps the targets or drops them.
     */
    SkillMetadata deeperClone(boolean withTargets);

    /**
     * Uses the given flag to mark this execution as terminated; clones made afterwards share it.
     */
    void setTerminatedReference(AtomicBoolean terminated);

    /**
     * Ends the execution this metadata belongs to.
     */
    void terminate();

    boolean isTerminated();

    /**
     * A deep clone with no entity or location targets.
     */
    SkillMetadata deepCloneNoTargets();
}
