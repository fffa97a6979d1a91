/*
 * Rewrites an attack's damage, or the damage of a received hit, with a configured exp4j formula.
 * initialize reads the DamageType, formula, parent stats, trigger stats and conditions from
 * config. It compiles the formula once, with d for the current damage, v for this stat's value,
 * and one variable per parent stat and per trigger stat. processTrigger picks which damage number
 * to change from the metadata type and DamageType, then checks the caster conditions. It hands
 * that number to createNewDamage, which fills the variables, evaluates the formula, and runs proc
 * skills when the result is positive.
 */
package io.lumine.mythic.core.skills.stats.types;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.conditions.InvalidCondition;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMetadataKey;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.skills.stats.TriggerModifyingStat;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.triggers.meta.DamagedMetadata;
import io.lumine.mythic.core.skills.triggers.meta.EntityAttackMetadata;
import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Modifies outgoing or incoming damage via a formula
 */
public class DamageModifierStat extends StatType implements TriggerModifyingStat {

    /**
     * A null DamageType targets the base damage, ALL targets the attack's damage modifier, and any
     * other name targets that entry in the bonus damage map.
     */
    private static final StringProp TYPE = Property.String(Scope.STATS, "DamageType", null);
    private static final StringProp FORMULA = Property.String(Scope.STATS, "DamageFormula", null);

    private static final StringListProp CONDITIONS = Property.StringList(Scope.STATS, "Conditions");
    private static final StringListProp PARENTS = Property.StringList(Scope.STATS, "ParentStats");
    /**
     * Each entry is a stat key and a variable name separated by one space, with the value read
     * from the entity that caused the trigger.
     */
    private static final StringListProp TRIGGER_STATS = Property.StringList(Scope.STATS, "TriggerStats");

    private String damageType;
    private boolean allDamage = false;
    /**
     * Compiled once and shared by every call; createNewDamage overwrites its variables before each
     * evaluation.
     */
    private Expression expression;
    private List<SkillCondition> conditions = Lists.newArrayList();
    private final Collection<StatType> parentStats = Sets.newConcurrentHashSet();
    private final Map<StatType, String> triggerStats = Maps.newConcurrentMap();

    public DamageModifierStat(Object scope, String key) {
        super(scope, key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        // ALL is matched without regard to case, and it only takes effect in the attack branch of
        // processTrigger.
        damageType = TYPE.fget(getScope(), this);
        if (damageType != null && damageType.equalsIgnoreCase("ALL")) {
            allDamage = true;
        }

        // Validate parent stats
        for (String key : PARENTS.fget(getScope(), this)) {
            Optional<StatType> maybeStat = getManager().getStat(key);
            if (maybeStat.isEmpty()) {
                MythicLogger.error("Invalid parent stat {0}", key);
                // An unknown parent stat is logged and skipped.
                continue;
            }

            parentStats.add(maybeStat.get());
        }

        // Validate trigger stats
        for (String key : TRIGGER_STATS.fget(getScope(), this)) {
            try {
                // Example: "Strength str" binds the Strength stat to variable str; a line with one
                // word throws on split[1] and is logged by the catch below.
                String[] split = key.split(" ");
                String statKey = split[0];
                String formulaKey = split[1];

                Optional<StatType> maybeStat = getManager().getStat(statKey);
                if (!maybeStat.isEmpty()) {
                    triggerStats.put(maybeStat.get(), formulaKey);
                } else {
                    MythicLogger.error("Invalid trigger stat {0}", key);
                    // An unknown trigger stat is logged and skipped, as is a line that
                    // fails to split into two words.
                    continue;
                }

            } catch (Throwable ex) {
                MythicLogger.error("Invalid Trigger Stat {0}", key);
            }
        }

        List<String> conditions = CONDITIONS.fget(getScope(), this);
        for (String cond : conditions) {
            SkillCondition c = MythicBukkit.inst().getSkillManager().getCondition(cond);
            // Conditions that resolve to InvalidCondition are dropped without a log message.
            if (!(c instanceof InvalidCondition)) {
                this.conditions.add(c);
            }
        }

        String formula = FORMULA.fget(getScope(), this);
        try {
            // d and v are always declared; parent and trigger variable names are added below so
            // the builder accepts them.
            ExpressionBuilder builder = new ExpressionBuilder(formula)
                    .operator(Operators.operators)
                    .functions(Functions.functions)
                    .variables("d", "v");

            for (StatType parentStat : parentStats) {
                builder.variable(parentStat.getFormulaKey());
            }

            for (String stat : triggerStats.values()) {
                builder.variable(stat);
            }

            this.expression = builder.build();
            // Returning here keeps the fallback below from replacing a good expression.
            return;

        } catch (Exception ex) {
            MythicLogger.error("X Invalid DamageModifier formula defined: " + formula);
            ex.printStackTrace();
        }

        // On a bad formula the expression is the constant 0, so every modified damage becomes 0
        // and proc skills never run.
        this.expression = new ExpressionBuilder("0").build();
    }

    @Override
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {

        // Only allow trigger stats to run off a trigger
        if (!triggerStats.isEmpty() && skillMetadata.getTrigger() == null) {
            return;
        }

        if (triggerMetadata instanceof EntityAttackMetadata attackMetadata) {
            // Every condition is checked against the caster; the first failure leaves the damage
            // unchanged.
            for (SkillCondition condition : conditions) {
                if (!condition.evaluateCaster(skillMetadata)) {
                    return;
                }
            }

            // Exactly one damage number is changed per call and every path in this block returns,
            // so the DamagedMetadata check below is reached only for other metadata types.
            if (damageType == null) {
                double damage = attackMetadata.getDamage();
                double newDamage = createNewDamage(skillMetadata, statRegistry, value, damage);
                attackMetadata.setDamage(newDamage);
                return;

            } else if (allDamage) {
                // ALL works on the attack's damage modifier instead of its damage, so d holds that
                // modifier value in the formula.
                double damage = attackMetadata.getDamageModifier();
                double newDamage = createNewDamage(skillMetadata, statRegistry, value, damage);
                attackMetadata.setDamageModifier(newDamage);
                return;

            }
            else {
                // Skip if this damage type isn't present
                if (!attackMetadata.getBonusDamage().containsKey(damageType)) {
                    return;
                }

                // The key was just checked, so this reads the stored bonus for the type; the
                // result is written back under the same key.
                Double damage = attackMetadata.getBonusDamage().computeIfAbsent(damageType, (d) -> {
                    return value;
                });

                double newDamage = createNewDamage(skillMetadata, statRegistry, value, damage);
                attackMetadata.getBonusDamage().put(damageType, newDamage);
                return;
            }
        }

        // Unlike the attack branch, ALL gets no special case here and is looked up as a bonus
        // damage type named ALL.
        if (triggerMetadata instanceof DamagedMetadata damagedMetadata) {
            for (SkillCondition condition : conditions) {
                if (!condition.evaluateCaster(skillMetadata)) {
                    return;
                }
            }

            if (damageType == null) {
                double damage = damagedMetadata.getDamage();
                double newDamage = createNewDamage(skillMetadata, statRegistry, value, damage);
                damagedMetadata.setDamage(newDamage);
                return;

            } else {
                // Skip if this damage type isn't present
                if (!damagedMetadata.getBonusDamage().containsKey(damageType)) {
                    return;
                }

                Double damage = damagedMetadata.getBonusDamage().computeIfAbsent(damageType, (d) -> {
                    return value;
                });

                double newDamage = createNewDamage(skillMetadata, statRegistry, value, damage);
                damagedMetadata.getBonusDamage().put(damageType, newDamage);
                return;
            }
        }
    }

    private double createNewDamage(SkillMetadata skillMetadata, StatSnapshot statRegistry, double value, double damage) {
        // Variables set on this shared expression stay set until the next call overwrites them.
        Expression expression = this.expression;

        // Set values for parent stats
        for (StatType parentStat : parentStats) {
            // Parent stat values come from the snapshot passed to processTrigger, under each
            // stat's formula key.
            expression.setVariable(parentStat.getFormulaKey(), statRegistry.get(parentStat));
        }

        // Set trigger stat parameters
        if (!triggerStats.isEmpty()) {

            // Get stat registry from trigger entity
            StatRegistry triggerStatRegistry = getStatRegistry(skillMetadata.getTrigger());

            // Trigger stat values come from the triggering entity's registry; processTrigger has
            // already returned when trigger stats exist and there is no trigger.
            for (Map.Entry<StatType, String> entry : triggerStats.entrySet()) {
                expression.setVariable(entry.getValue(), triggerStatRegistry.get(entry.getKey()));
            }
        }

        // Example: formula d * (1 + v) with d 10 and v 0.2 gives 12.
        final double newDamage = expression
                .setVariable("d", damage)
                .setVariable("v", value)
                .evaluate();

        // The ratio of new to old damage, 12 / 10 = 1.2 in the example, is what proc skills see as
        // the stat damage modifier placeholder.
        final double damageModifier = newDamage / damage;

        // Only run if the new damage is positive
        if (newDamage > 0) {
            // The placeholder is set before proc skills run, and they get no trigger metadata; a
            // zero or negative result skips both but is still returned.
            skillMetadata.setMetadata(PlaceholderMetadataKey.STAT_DAMAGE_MODIFIER, damageModifier);

            // Run proc skills with the damage modifier placeholder set
            runProcSkills(skillMetadata, null);
        }

        // Return the modified damage
        return newDamage;
    }
}
