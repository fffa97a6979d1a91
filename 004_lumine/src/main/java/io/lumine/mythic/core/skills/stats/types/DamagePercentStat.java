/*
 * Multiplies outgoing attack damage by the stat value during the ATTACK trigger, at the PRE
 * execution point.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.skills.stats.TriggerModifyingStat;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.triggers.meta.EntityAttackMetadata;

public class DamagePercentStat extends StatType implements TriggerModifyingStat {


    public DamagePercentStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        this.executionPoint = StatExecution.PRE;
        getApplicableTriggers().add(SkillTriggers.ATTACK);
    }

    @Override
    protected void load(StatExecutor manager) {
    }


    @Override
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {
        if (triggerMetadata instanceof EntityAttackMetadata attackMetadata) {
            // The value is a direct multiplier, not an added percent: 10 damage with value 1.2
            // becomes 12, and value 0 zeroes the hit.
            attackMetadata.setDamage(attackMetadata.getDamage()*value);
        }
    }
}
