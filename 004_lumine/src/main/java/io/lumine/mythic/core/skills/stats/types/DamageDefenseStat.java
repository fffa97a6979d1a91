/*
 * Subtracts a flat defense value from incoming damage on the DAMAGED trigger, at the PRE execution
 * point. It takes the value from base damage when no DamageType is set, otherwise from that type's
 * bonus-damage entry, and it never lets the result drop below zero.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.skills.stats.TriggerModifyingStat;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.triggers.meta.EntityAttackMetadata;

public class DamageDefenseStat extends StatType implements TriggerModifyingStat{

    private static final StringProp TYPE = Property.String(Scope.STATS, "DamageType", null);
    /**
     * Stays null until initialize runs, and also when the DamageType setting is absent.
     */
    private String damageType;

    public DamageDefenseStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        this.damageType = TYPE.fget(getScope(), this);
        this.executionPoint = StatExecution.PRE;
        getApplicableTriggers().add(SkillTriggers.DAMAGED);
    }

    @Override
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {

        if (triggerMetadata instanceof EntityAttackMetadata attackMetadata) {

            // Example: base damage 5 against defense 7 gives 0, not -2. A typed entry of 10
            // against defense 4 becomes 6, and a missing entry is stored as 0 rather than left
            // absent.
            if (damageType == null) {
                //Vanilla Damage
                attackMetadata.setDamage(Numbers.max(attackMetadata.getDamage() - value,0));
            } else {
                //Bonus Damage
                attackMetadata.getBonusDamage().compute(damageType, (d,v) -> v == null ? 0 : Numbers.max(v-value,0));
            }

        }

    }
}
