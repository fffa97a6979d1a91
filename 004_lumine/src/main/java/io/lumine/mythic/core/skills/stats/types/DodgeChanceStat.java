/*
 * Lets a damaged entity dodge a direct entity attack. The stat value minus the attacker's dodge
 * negation is compared with a random roll. A dodge sets the damage to zero, marks the attack as
 * dodged and runs proc skills.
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

import org.bukkit.event.entity.EntityDamageEvent;

public class DodgeChanceStat extends StatType implements PercentModifyer, TriggerModifyingStat {
    public DodgeChanceStat(String key) {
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
        if (triggerMetadata instanceof EntityAttackMetadata attackMetadata) {
            // Projectiles, magic and every other damage cause skip the dodge roll.
            if (attackMetadata.getEvent().getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
                //Ignore anything that isn't a direct entity attack
                return;
            }

            // Negation comes from the attacker's own registry; an attacker without one has zero
            // dodge negation.
            Optional<StatRegistry> maybeRegistry = getManager().getStatRegistry(attackMetadata.getDamager());
            double accuracy;
            if (maybeRegistry.isPresent()) {
                accuracy = maybeRegistry.get().get(Stats.DODGE_NEGATION);
            } else accuracy = 0;
            double roll = Numbers.randomDouble();
            // Example: dodge 0.25 against negation 0.05 leaves 0.2, so a roll of 0.1 is dodged and
            // a roll of 0.3 lands.
            if (value - accuracy >= roll) {
                // Damage is set to 0 and the attack is tagged with a dodge flag; the event itself
                // is not cancelled here.
                attackMetadata.setDamage(0);
                attackMetadata.putBoolean("dodge", true);
                runProcSkills(skillMetadata, triggerMetadata);
            }
        }
    }
}
