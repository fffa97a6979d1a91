/*
 * Rolls a critical hit on entity attacks. The stat value is the crit chance, which is reduced by
 * the target's critical strike resilience. A success multiplies the attack by one plus the
 * critical strike damage from the snapshot passed to processTrigger. initialize adds the attack
 * trigger to the applicable triggers and sets the PRE execution point. A hit also sets the
 * critical_strike flag on the attack metadata and runs the stat's proc skills.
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

public class CriticalStrikeChanceStat extends StatType implements PercentModifyer, TriggerModifyingStat {

    public CriticalStrikeChanceStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        executionPoint = StatExecution.PRE;

        getApplicableTriggers().add(SkillTriggers.ATTACK);
    }

    @Override
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {
        if (triggerMetadata instanceof EntityAttackMetadata attackMetadata) {
            double resistance;

            // Resilience comes from the damaged entity's registry; a target with no registry has
            // none, so the full chance applies.
            Optional<StatRegistry> maybeRegistry = getManager().getStatRegistry(attackMetadata.getDamaged());
            if (maybeRegistry.isPresent()) {
                resistance = maybeRegistry.get().get(Stats.CRITICAL_STRIKE_RESILIENCE);
            } else {
                resistance = 0;
            }
            
            final double roll = Numbers.randomDouble();
            // Example: chance 0.3 against resilience 0.1 crits when the roll is 0.2 or less.
            if ((value - resistance) >= roll) {
                // Critical strike damage 0.5 gives a multiplier of 1.5; it is read from the
                // snapshot passed in, not from the target's registry.
                double bonus = (1D + statRegistry.get(Stats.CRITICAL_STRIKE_DAMAGE));
                attackMetadata.addCompoundMultiplier(bonus);

                // Mark attack metadata as crit attack
                attackMetadata.putBoolean("critical_strike", true);

                // Run proc skills once the bonus has been applied
                runProcSkills(skillMetadata, triggerMetadata);
            }
        }
    }
}
