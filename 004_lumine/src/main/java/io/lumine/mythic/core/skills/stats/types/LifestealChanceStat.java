/*
 * Gives a chance to heal on attack. At the POST stage of ATTACK triggers, a random roll is
 * compared with the stat value. On success, the damager's LIFESTEAL_POWER, read from the manager's
 * registry rather than the passed snapshot, scales the attack's final damage into healing for the
 * caster, capped at max health. A successful proc also sets a "lifesteal" flag on the attack
 * metadata and runs the stat's proc skills.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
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

public class LifestealChanceStat extends StatType implements PercentModifyer, TriggerModifyingStat {
    public LifestealChanceStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        this.executionPoint = StatExecution.POST;
        this.getApplicableTriggers().add(SkillTriggers.ATTACK);
    }

    @Override
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {
        if (triggerMetadata instanceof EntityAttackMetadata attackMetadata) {
            // The stat value is compared directly with this roll, so it acts as the chance. For
            // example, a value of 0.25 procs whenever the roll is 0.25 or lower.
            double roll = Numbers.randomDouble();

            if (value >= roll) {
                // can proc, check for final power
                final Optional<StatRegistry> maybeRegistry = this.getManager().getStatRegistry(attackMetadata.getDamager());
                final double lifesteal = maybeRegistry.get().get(Stats.LIFESTEAL_POWER);
                final double damage = attackMetadata.getFinalDamage();
                // Uses final damage, not base damage. For example, 12 final damage with a power of
                // 0.5 heals 6.
                final double heal = damage*lifesteal;

                final AbstractEntity caster = skillMetadata.getCaster().getEntity();
                final double hp = caster.getHealth()+heal;

                // Health is capped at the caster's max health. With 18 of 20 health and a heal of
                // 6, health becomes 20, not 24.
                if (hp > caster.getMaxHealth()) {
                    caster.setHealth(caster.getMaxHealth());
                } else {
                    caster.setHealth(hp);
                }

                // The flag is set before runProcSkills, so it is already on the metadata when the
                // proc skills run.
                attackMetadata.putBoolean("lifesteal", true);
                this.runProcSkills(skillMetadata, triggerMetadata);
            }
        }
    }
}
