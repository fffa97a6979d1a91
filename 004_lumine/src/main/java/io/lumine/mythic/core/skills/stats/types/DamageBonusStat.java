/*
 * Adds the stat's value to an outgoing attack during the ATTACK trigger, at the PRE execution
 * point. The value goes to base damage, or to that type's entry in the attack's bonus-damage map
 * when a DamageType is configured.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.skills.stats.TriggerModifyingStat;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.triggers.meta.EntityAttackMetadata;

import lombok.Getter;

@Getter
public class DamageBonusStat extends StatType implements TriggerModifyingStat {
    /**
     * The DamageType setting has no default; when it is left unset, the bonus goes to base damage.
     */
    private static final StringProp TYPE = Property.String(Scope.STATS, "DamageType", null);

    private String damageType;

    public DamageBonusStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        // The scoped constructor also reads this; for an instance made with only a key, this is
        // where the type is first set.
        this.damageType = TYPE.fget(getScope(), this);
        this.executionPoint = StatExecution.PRE;
        getApplicableTriggers().add(SkillTriggers.ATTACK);
    }

    public DamageBonusStat(Object scope, String key) {
        super(scope, key);
        this.damageType = TYPE.fget(getScope(), this);
    }

    @Override
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {
        if (triggerMetadata instanceof EntityAttackMetadata attackMetadata) {
            // With no type, base damage 8 plus value 3 gives 11. With a type, merge stores 3 when
            // the key is absent, or adds it to the existing entry, so 5 becomes 8.
            if (damageType == null) {
                //Vanilla Damage
                attackMetadata.setDamage(attackMetadata.getDamage() + value);
            } else {
                //Bonus Damage
                Double d = attackMetadata.getBonusDamage().merge(damageType, value, (x,y) -> x + y);
            }
        }
    }
}
