/*
 * Declares the entry points that turn a trigger into running skills for a caster. The
 * processTrigger overloads differ only in what the caller supplies: trigger metadata, an origin
 * location, a sync flag, and a transformer that can change the built SkillMetadata before it is
 * used. buildSkillMetadata builds that metadata without running anything, processTriggerMechanics
 * runs from a prepared metadata, and the two stats methods take a stat snapshot with the metadata
 * and trigger metadata.
 */
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.core.skills.TriggeredSkill;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import java.util.function.Consumer;

/**
 * Turns triggers (attacked, damaged, timer...) into skill executions for a caster.
 */
public interface SkillEventBus {

    /**
     * The shortest form: no trigger metadata, no origin and no sync flag are passed.
     */
    TriggeredSkill processTrigger(SkillTrigger trigger, SkillCaster caster, AbstractEntity triggerEntity);

    TriggeredSkill processTrigger(SkillTrigger trigger, SkillCaster caster, AbstractEntity triggerEntity, boolean sync);

    TriggeredSkill processTrigger(SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, SkillCaster caster, AbstractEntity triggerEntity, boolean sync);

    TriggeredSkill processTrigger(SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, SkillCaster caster, AbstractEntity triggerEntity, AbstractLocation origin, boolean sync);

    /**
     * MobEars.handleDetection calls this form with sync false and a transformer that stores the
     * sound type and volume as skill variables.
     */
    TriggeredSkill processTrigger(SkillTrigger trigger, SkillCaster caster, AbstractEntity triggerEntity, AbstractLocation origin, boolean sync, Consumer<SkillMetadata> transformer);

    TriggeredSkill processTrigger(SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, SkillCaster caster, AbstractEntity triggerEntity, AbstractLocation origin, boolean sync, Consumer<SkillMetadata> transformer);

    SkillMetadata buildSkillMetadata(SkillTrigger trigger, SkillCaster caster, AbstractEntity triggerEntity, AbstractLocation origin, boolean sync);

    SkillMetadata buildSkillMetadata(SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, SkillCaster caster, AbstractEntity triggerEntity, AbstractLocation origin, boolean sync);

    TriggeredSkill processTriggerMechanics(SkillMetadata data);

    TriggeredSkill processTriggerMechanics(SkillMetadata data, SkillTriggerMetadata triggerMetadata);

    void processStatsPre(SkillMetadata data, SkillTriggerMetadata triggerMetadata, StatSnapshot statSnapshot);

    void processStatsPost(SkillMetadata data, SkillTriggerMetadata triggerMetadata, StatSnapshot statSnapshot);
}
