/*
 * Rolls a critical hit on each attack. If the attacker's chance minus the target's critical strike
 * resilience reaches a random roll, the attack's damage multiplier is raised by the attacker's
 * critical strike damage stat. The hit is then marked critical and proc skills run.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.stats.PercentModifyer;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.skills.stats.Stats;
import io.lumine.mythic.core.skills.stats.TriggerModifyingStat;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.triggers.meta.EntityAttackMetadata;

import java.util.Optional;

public class CriticalStrikeChanceStat extends StatType implements PercentModifyer, TriggerModifyingStat  {
    public CriticalStrikeChanceStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        this.executionPoint = StatExecution.PRE;
        getApplicableTriggers().add(SkillTriggers.ATTACK);
    }

    @Override
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {

        if (triggerMetadata instanceof EntityAttackMetadata attackMetadata) {
            Optional<StatRegistry> maybeRegistry = getManager().getStatRegistry(attackMetadata.getDamaged());
            double resistance;
            // A target with no stat registry has zero resilience, so the raw chance is used.
            if (maybeRegistry.isPresent()) {
                resistance = maybeRegistry.get().get(Stats.CRITICAL_STRIKE_RESILIENCE);
            } else resistance = 0;
            double roll = Numbers.randomDouble();
            // Example: chance 0.3 and resilience 0.1 leave 0.2, so a roll of 0.15 crits and a roll
            // of 0.25 does not.
            if (value - resistance >= roll) {
                // The bonus is read from the snapshot, and a critical damage of 0.5 turns a
                // modifier of 2.0 into 3.0; the existing modifier is multiplied, not replaced, so
                // earlier modifiers still count.
                double bonus = 1 + statRegistry.get(Stats.CRITICAL_STRIKE_DAMAGE);
                attackMetadata.setDamageModifier(attackMetadata.getDamageModifier()*bonus);
                attackMetadata.putBoolean("critical_strike",true);
                runProcSkills(skillMetadata,triggerMetadata);
            }
        }
    }


}
