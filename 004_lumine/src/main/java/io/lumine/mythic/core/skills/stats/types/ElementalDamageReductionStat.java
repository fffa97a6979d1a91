/*
 * Cuts incoming damage by a fraction equal to the stat value on the DAMAGED trigger. It applies
 * only to attacks whose damage type is in the configured element list, or to every attack when no
 * list is set.
 */
package io.lumine.mythic.core.skills.stats.types;

import com.google.common.collect.Sets;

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

import java.io.File;
import java.util.Collection;

import lombok.Getter;

public class ElementalDamageReductionStat extends StatType implements TriggerModifyingStat {
    /**
     * One comma-separated string such as FIRE,ICE; entries are uppercased but not trimmed, so
     * 'FIRE, ICE' stores ' ICE'.
     */
    private static final StringProp ELEMENTS = Property.String(Scope.STATS, "Element", null);

    @Getter
    private final Collection<String> elements = Sets.newConcurrentHashSet();

    public ElementalDamageReductionStat(File file, String key) {
        super(file, key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        this.executionPoint = StatExecution.PRE;
        getApplicableTriggers().add(SkillTriggers.DAMAGED);

        String elements = ELEMENTS.get(this);
        if (elements != null) {
            for (String ele : elements.split(",")) {
                this.elements.add(ele.toUpperCase());
            }
        }
    }

    @Override
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {
        if (triggerMetadata instanceof EntityAttackMetadata attackMetadata) {
            // Matching ignores case because both sides are uppercased, so a FIRE stat reduces
            // damage typed fire and skips ice.
            if (!this.elements.isEmpty() && !this.elements.contains(attackMetadata.getDamageType().toUpperCase())) return;

            double damage = attackMetadata.getDamage();
            // Example: 40 damage at value 0.5 becomes 20; for values above 1 the result is clamped
            // at zero.
            damage -= damage * value;
            if (damage < 0) damage = 0;
            attackMetadata.setDamage(damage);
        }
    }
}
