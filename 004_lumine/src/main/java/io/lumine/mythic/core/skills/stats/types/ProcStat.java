/*
 * Runs proc skills by chance. initialize resolves each configured condition string through the
 * skill manager and keeps only those that do not resolve to InvalidCondition. processTrigger runs
 * the stat's proc skills when a random roll is at or below the stat value and every kept condition
 * passes for the caster. The triggers and stage it reacts to are not set here.
 */
package io.lumine.mythic.core.skills.stats.types;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.conditions.InvalidCondition;
import io.lumine.mythic.core.skills.stats.PercentModifyer;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.skills.stats.TriggerModifyingStat;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import java.io.File;
import java.util.List;

public class ProcStat extends StatType implements PercentModifyer, TriggerModifyingStat {
    private static final StringListProp CONDITIONS = Property.StringList(Scope.STATS, "Conditions");

    /**
     * Holds the resolved caster conditions. Lines that resolve to InvalidCondition are left out,
     * so they neither block nor allow procs.
     */
    private List<SkillCondition> conditions = Lists.newArrayList();

    public ProcStat(File file, String key) {
        super(file, key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        final List<String> conditions = CONDITIONS.fget(getScope(), this);

        for(final String cond : conditions) {
            final SkillCondition c = MythicBukkit.inst().getSkillManager().getCondition(cond);
            if (!(c instanceof InvalidCondition)) {
                this.conditions.add(c);
            }
        }
    }

    @Override
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {
        final double roll = Numbers.randomDouble();
        // Conditions are evaluated only after the roll succeeds. For example, a value of 0.2 skips
        // them entirely on a roll of 0.5.
        if (value >= roll) {
            // Every condition must pass, and the first failure stops the proc. An empty list lets
            // every successful roll proc.
            for(final SkillCondition condition : this.conditions) {
                if (!condition.evaluateCaster(skillMetadata)) {
                    return;
                }
            }

            this.runProcSkills(skillMetadata, triggerMetadata);
        }
    }
}
