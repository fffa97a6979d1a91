/*
 * Applies flat damage reduction when the holder is damaged. initialize reads an optional
 * comma-separated element list into a set. processTrigger then subtracts the stat value from the
 * incoming attack damage and clamps the result at zero. It does this only when the attack's damage
 * cause is one of the listed elements, or when no elements are listed. The set is filled once at
 * initialization and read on every trigger.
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

@Getter
public class ElementalDefenseStat extends StatType implements TriggerModifyingStat {
    private static final StringProp ELEMENTS = Property.String(Scope.STATS, "Element", null);

    /**
     * Holds upper-cased element names. When the set is empty, the reduction applies to every
     * damage cause.
     */
    private final Collection<String> elements = Sets.newConcurrentHashSet();

    public ElementalDefenseStat(File file, String key) {
        super(file, key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        // Runs at the PRE stage and only for DAMAGED triggers, so the damage is changed on the
        // incoming attack's metadata.
        this.executionPoint = StatExecution.PRE;
        this.getApplicableTriggers().add(SkillTriggers.DAMAGED);

        final String elements = ELEMENTS.get(this);
        if (elements != null) {
            // Entries are split on commas and upper-cased but not trimmed, so "FIRE, ICE" stores
            // "FIRE" and " ICE".
            for(final String ele : elements.split(",")) {
                this.elements.add(ele.toUpperCase());
            }
        }
    }

    @Override
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {
        if (triggerMetadata instanceof EntityAttackMetadata attackMetadata) {
            // Both sides are upper-cased, so matching ignores case: an element "fire" and a cause
            // "Fire" both become "FIRE".
            if (!this.elements.isEmpty() && !this.elements.contains(attackMetadata.getDamageCause().toUpperCase())) {
                return;
            }

            double damage = attackMetadata.getDamage();
            // For example, 10 damage with a value of 4 leaves 6. A value of 15 gives -5, which the
            // next check turns into 0.
            damage -= value;

            if (damage < 0) {
                damage = 0;
            }

            attackMetadata.setDamage(damage);
        }
    }
}
