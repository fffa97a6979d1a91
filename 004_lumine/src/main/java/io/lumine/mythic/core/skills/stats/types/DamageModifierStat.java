/*
 * Rewrites damage with a configured exp4j formula. In it, d is the current damage and v the stat
 * value, and further variables come from named parent stats and from stats of the skill's trigger
 * entity. initialize resolves those stats, loads conditions and builds one Expression whose
 * variables must all be declared before it is built. processTrigger checks the conditions, picks
 * which damage figure to rewrite from the DamageType setting, and passes it to createNewDamage.
 * That method sets every variable on the single shared Expression just before evaluating it.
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

public class DamageModifierStat extends StatType implements TriggerModifyingStat {
    private static final StringProp TYPE = Property.String(Scope.STATS, "DamageType", null);
    private static final StringProp FORMULA = Property.String(Scope.STATS, "DamageFormula", null);
    private static final StringListProp CONDITIONS = Property.StringList(Scope.STATS, "Conditions");
    private static final StringListProp PARENTS = Property.StringList(Scope.STATS, "ParentStats");
    private static final StringListProp TRIGGER_STATS = Property.StringList(Scope.STATS, "TriggerStats");

    private String damageType;
    /**
     * True when DamageType is ALL; the attack's damage multiplier is then rewritten instead of a
     * damage amount.
     */
    private boolean allDamage = false;
    /**
     * Falls back to the constant 0 if the formula fails to build.
     */
    private Expression expression;
    private List<SkillCondition> conditions = Lists.newArrayList();
    /**
     * Parent stats whose snapshot values are exposed to the formula under each stat's formula key;
     * a stat listed twice collapses to one entry in the set.
     */
    private final Collection<StatType> parentStats = Sets.newConcurrentHashSet();
    /**
     * Maps each stat read from the trigger entity's registry to its variable name in the formula;
     * a stat listed twice keeps the later name.
     */
    private final Map<StatType,String> triggerStats = Maps.newConcurrentMap();



    public DamageModifierStat(Object scope, String key) {
        super(scope, key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        this.damageType = TYPE.fget(getScope(), this);
        // Only the word ALL, in any case, switches to multiplier mode; any other type names a
        // bonus-damage entry.
        if (damageType != null && damageType.equalsIgnoreCase("ALL")) {
            allDamage = true;
        }
        //Setup Parent Stats that can be referenced in formula
        for (String key : PARENTS.get(this)) {
            Optional<StatType> maybeStat = getManager().getStat(key);
            if (maybeStat.isEmpty()) {
                MythicLogger.error("Invalid parent stat {0}", key);
                // An unknown parent stat is logged and skipped.
                continue;
            }
            this.parentStats.add(maybeStat.get());
        }
        //Setup Trigger Stats that can be referenced in formula
        for (String key : TRIGGER_STATS.get(this)) {
            try {
                // Each entry has the form 'STATKEY variable', split on single spaces; an entry
                // with no second word throws on split[1] and is logged by the catch below.
                String[] split = key.split(" ");
                String statKey = split[0];
                String formulaKey = split[1];
                Optional<StatType> maybeStat = getManager().getStat(statKey);
                if (!maybeStat.isEmpty()) {
                    this.triggerStats.put(maybeStat.get(),formulaKey);
                } else {
                    MythicLogger.error("Invalid trigger stat {0}", key);
                    // Like the parent loop, an unknown stat is logged and skipped.
                    continue;
                }
            } catch (Throwable ex) {
                MythicLogger.error("Invalid Trigger Stat {0}", key);
            }
        }

        //Pull conditions, skipping invalid ones
        List<String> conditions = CONDITIONS.fget(getScope(), this);
        // Conditions the skill manager returns as InvalidCondition are dropped without a log;
        // every remaining condition must pass on the caster for the stat to apply.
        for(String cond : conditions) {
            SkillCondition c = MythicBukkit.inst().getSkillManager().getCondition(cond);
            if(!(c instanceof InvalidCondition)) {
                this.conditions.add(c);
            }
        }

        //Setup the Expression, formula will use either d or v for the respective damage and bonus value.
        String formula = FORMULA.fget(getScope(),this);
        try {
            // Parent and trigger stats are resolved above, so all their variable names are known
            // here; exp4j rejects a formula that uses undeclared names when it builds.
            ExpressionBuilder builder = new ExpressionBuilder(formula)
                    .operator(Operators.operators)
                    .functions(Functions.functions)
                    .variables("d", "v");
            for (StatType parentStat : parentStats) {
                builder.variable(parentStat.getFormulaKey());
            }
            for(String stat : triggerStats.values()) {
                builder.variable(stat);
            }
            expression = builder.build();
        } catch (Exception ex) {
            MythicLogger.error("X Invalid DamageModifier formula defined: "+formula);
            ex.printStackTrace();
            // The error and stack trace are logged, and evaluation then returns 0.
            expression = new ExpressionBuilder("0").build();
        }

    }

    @Override
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {
        //Only allow DamageModifierStat from current triggers if there are trigger stats being referenced in the expression
        if (!triggerStats.isEmpty()) {
            // When the formula uses trigger stats, a skill with no trigger entity exits here,
            // because createNewDamage reads that entity's registry.
            if (skillMetadata.getTrigger() == null) {
                return;
            }
        }

        if (triggerMetadata instanceof EntityAttackMetadata attackMetadata) {
            for (SkillCondition condition : conditions) {
                if (!condition.evaluateCaster(skillMetadata)) return;
            }
            // No type rewrites base damage. ALL rewrites the multiplier, so d*1.5 on a multiplier
            // of 2 gives 3. Any other type rewrites only an existing bonus entry of that name.
            if (damageType == null) {
                double damage = attackMetadata.getDamage();
                double newDamage = createNewDamage(skillMetadata, statRegistry, value, damage);
                attackMetadata.setDamage(newDamage);
            } else if (this.allDamage) {
                double damage = attackMetadata.getDamageModifier();
                double newDamage = createNewDamage(skillMetadata, statRegistry, value, damage);
                attackMetadata.setDamageModifier(newDamage);
            } else {
                // An attack that carries no bonus of this type is left unchanged.
                if (!attackMetadata.getBonusDamage().containsKey(this.damageType)) return;
                Double damage = attackMetadata.getBonusDamage().computeIfAbsent(damageType, (d) -> value);
                double newDamage = createNewDamage(skillMetadata, statRegistry, value, damage);
                attackMetadata.getBonusDamage().put(damageType, newDamage);
            }
        } else if (triggerMetadata instanceof DamagedMetadata damagedMetadata) {
            for (SkillCondition condition : conditions) {
                if (!condition.evaluateCaster(skillMetadata)) return;
            }
            // This branch has no ALL case, so here ALL is looked up as an ordinary bonus-damage
            // key.
            if (damageType == null) {
                double damage = damagedMetadata.getDamage();
                double newDamage = createNewDamage(skillMetadata, statRegistry, value, damage);
                damagedMetadata.setDamage(newDamage);
            } else {
                if (!damagedMetadata.getBonusDamage().containsKey(this.damageType)) return;
                Double damage = damagedMetadata.getBonusDamage().computeIfAbsent(damageType, (d) -> value);
                double newDamage = createNewDamage(skillMetadata, statRegistry, value, damage);
                damagedMetadata.getBonusDamage().put(damageType, newDamage);
            }
        }

    }

    /**
     * Sets parent stats from the snapshot, trigger stats from the trigger entity's registry, then
     * d and v, and evaluates. Example: formula d*(1+v) with d 10 and v 0.2 returns 12, a modifier
     * of 1.2.
     */
    private double createNewDamage(SkillMetadata skillMetadata, StatSnapshot statRegistry, double value, double damage) {
        // This is the same object as the field, so variables set here stay on it between calls.
        Expression expression = this.expression;
        for (StatType parentStat : parentStats) {
            expression.setVariable(parentStat.getFormulaKey(), statRegistry.get(parentStat));
        }
        if (!triggerStats.isEmpty()) {
            StatRegistry triggerStatRegistry = getStatRegistry(skillMetadata.getTrigger());
            for(Map.Entry<StatType,String> entry : triggerStats.entrySet()) {
                expression.setVariable(entry.getValue(),triggerStatRegistry.get(entry.getKey()));
            }
        }
        double newDamage = expression
                .setVariable("d",damage)
                .setVariable("v", value)
                .evaluate();
        // Ratio of new to old damage. Only when the new damage is positive is the ratio stored
        // under the stat damage modifier placeholder key and proc skills run, with no trigger
        // metadata passed.
        double damageModifier = newDamage / damage;
        if (newDamage > 0) {
            skillMetadata.setMetadata(PlaceholderMetadataKey.STAT_DAMAGE_MODIFIER,damageModifier);
            runProcSkills(skillMetadata,null);
        }
        return newDamage;
    }
}
