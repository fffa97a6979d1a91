/*
 * Derives a stat's base value from other "parent" stats through a configured math formula. load
 * resolves the ParentStats keys, compiles Formula with one variable per parent, and subscribes to
 * stat-change events so a caster's base value is recomputed whenever one of its parent stats
 * changes. calculateBaseValue is shared by that handler and any other caller, and reads the
 * parents' current values from the given registry.
 */
package io.lumine.mythic.core.skills.stats.types;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.events.MythicStatChangeEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class CompositeStat extends StatType {

    private final static StringProp FORMULA = Property.String(Scope.STATS, "Formula", "0");
    private final static StringListProp PARENTS = Property.StringList(Scope.STATS, "ParentStats");

    private Expression expression;
    /**
     * Concurrent set, because the event handler reads it while load may still be adding to it.
     */
    private final Collection<StatType> parentStats = Sets.newConcurrentHashSet();
    private final ReentrantLock lock = new ReentrantLock();

    public CompositeStat(File file, String key) {
        super(file, key);
    }

    @Override
    protected void load(StatExecutor manager) {
        // Load Parent Stats
        for (String key : PARENTS.get(this)) {
            Optional<StatType> maybeStat = getManager().getStat(key);
            if (maybeStat.isEmpty()) {
                MythicLogger.error("Invalid parent stat {0}", key);
                // The first unknown key ends load early, so no formula is compiled and no
                // subscription is made.
                return;
            }
            parentStats.add(maybeStat.get());
        }

        // Load Formula
        String formula = FORMULA.get(this);
        try {
            // Each parent's formula key must be declared as a variable before build, or the
            // builder rejects a formula that uses it.
            ExpressionBuilder builder = new ExpressionBuilder(formula).operator(Operators.operators).functions(Functions.functions);
            for (StatType parentStat : parentStats) {
                builder.variable(parentStat.getFormulaKey());
            }
            expression = builder.build();
        }
        catch (Exception ex) {
            MythicLogger.error("Invalid stat formula defined: " + formula);
            ex.printStackTrace();
            // A formula that fails to compile falls back to the constant 0, and no change
            // subscription is made.
            expression = new ExpressionBuilder("0").build();
            return;
        }

        // Subscribe to parent stat changes
        Events.subscribe(MythicStatChangeEvent.class).handler(event -> {
            SkillCaster caster = event.getCaster();
            if (!parentStats.contains(event.getStat())) return;
            StatRegistry stats = caster.getStatRegistry();
            if (stats != null) {
                stats.putBaseValue(this, calculateBaseValue(stats));
            }
        }).bindWith(this);

    }

    @Override
    public boolean isApplicable(AbstractEntity entity) {
        return entity.isPlayer();
    }

    public double calculateBaseValue(StatRegistry statRegistry) {
        // The one compiled Expression holds the variable values, so setting them and evaluating
        // must not interleave between threads.
        lock.lock();
        try {
            Expression expression = this.expression;
            for (StatType parentStat : parentStats) {
                // For example, with formula "a*2+1" and a parent whose key is "a" holding 5, this
                // evaluates to 11.
                expression.setVariable(parentStat.getFormulaKey(), statRegistry.get(parentStat));
            }
            double val;
            return val = expression.evaluate();
        } finally {
            lock.unlock();
        }
    }
}
