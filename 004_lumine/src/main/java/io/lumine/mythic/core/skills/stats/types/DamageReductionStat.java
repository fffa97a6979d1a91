/*
 * Cuts incoming damage by a fraction equal to the stat value on the DAMAGED trigger, at the PRE
 * execution point, and clamps the result at zero.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.stats.PercentModifyer;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.skills.stats.TriggerModifyingStat;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.triggers.meta.EntityAttackMetadata;

public class DamageReductionStat extends StatType implements TriggerModifyingStat, PercentModifyer {

    public DamageReductionStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        this.executionPoint = StatExecution.PRE;
        getApplicableTriggers().add(SkillTriggers.DAMAGED);
    }

    @Override
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {

        // Acts only when the damaged trigger supplies attack metadata.
        if (triggerMetadata instanceof EntityAttackMetadata attackMetadata) {
            double damage = attackMetadata.getDamage();
            // Example: 20 damage at value 0.25 loses 5 and leaves 15. A value above 1 would go
            // negative, so the clamp below holds it at 0, while a negative value raises the
            // damage.
            damage -= damage*value;
            if (damage < 0) damage = 0;
            attackMetadata.setDamage(damage);
        }
    }
}
