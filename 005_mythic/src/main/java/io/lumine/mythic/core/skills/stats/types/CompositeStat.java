/*
 * Defines a stat whose base value is computed from a formula over other stats. load resolves the
 * parent stat keys, builds an exp4j expression with each parent's formula key as a variable, and
 * then subscribes to stat-change events. When a parent changes for a player, the handler
 * recomputes this stat from the player's stat registry and stores the result as its base value.
 * calculateBaseValue holds a lock because every caller shares one Expression whose variable values
 * are overwritten before each evaluation.
 */
package io.lumine.mythic.core.skills.stats.types;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.events.MythicStatChangeEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import java.util.Collection;
import java.util.concurrent.locks.ReentrantLock;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class CompositeStat extends StatType {
    /**
     * An unset formula defaults to "0", so the stat evaluates to zero.
     */
    private static final StringProp FORMULA = Property.String(Scope.STATS, "Formula", "0");
    private static final StringListProp PARENTS = Property.StringList(Scope.STATS, "ParentStats");

    /**
     * Built once in load and then reused; only its variable values change between evaluations.
     */
    private Expression expression;
    /**
     * A concurrent set, because the event handler and calculateBaseValue both read it; a key
     * listed twice collapses to one entry.
     */
    private final Collection<StatType> parentStats = Sets.newConcurrentHashSet();

    public CompositeStat(String key) {
        super(key);

    }

    @Override
    protected void load(StatExecutor manager) {

        // Each key must resolve through the manager. The first unknown key logs an error and ends
        // load before the formula is parsed or the listener is registered.
        for (String key : PARENTS.get(this)) {
            var maybeStat = this.getManager().getStat(key);
            if (maybeStat.isEmpty()) {
                MythicLogger.error("Invalid parent stat {0}", key);
                return;
            }

            parentStats.add(maybeStat.get());
        }

        final String formula = FORMULA.get(this);
        try {
            // The custom operators and functions extend exp4j's built-ins. Each parent's formula
            // key is declared as a variable because exp4j rejects unknown identifiers when it
            // builds.
            var builder = new ExpressionBuilder(formula)
                    .operator(Operators.operators)
                    .functions(Functions.functions);

            for (StatType s : parentStats) {
                builder.variable(s.getFormulaKey());
                MythicLogger.log("added variable {0}", s.getFormulaKey());
            }
            expression = builder.build();
        } catch (Exception ex) {
            MythicLogger.error("Invalid stat formula defined: " + formula);
            ex.printStackTrace();
            expression = new ExpressionBuilder("0").build();
            return;
        }

        // The subscription is bound to this stat, so its lifetime follows the stat's.
        Events.subscribe(MythicStatChangeEvent.class)
                .handler(event -> {
                    var caster = event.getCaster();
                    MythicLogger.log("aaaaaaaaaa");
                    // Only changes to one of this stat's parents cause a recompute.
                    if (!this.parentStats.contains(event.getStat())) {
                        MythicLogger.log("Stat {0} not parent", event.getStat().getKey());
                        return;
                    }

                    if (caster instanceof ActiveMob am) {

                    } else if (caster.getEntity().isPlayer()) {

                        // For players, the profile's registry supplies the parent values, and the
                        // result replaces this stat's base value in that same registry.
                        var profile = this.getManager().getPlugin().getPlayerManager().getProfile(caster.getEntity().asPlayer());
                        var stats = profile.getStats();
                        MythicLogger.log("aaaaaa");
                        stats.putBaseValue(this, this.calculateBaseValue(stats));
                    }


                }).bindWith(this);
    }

    @Override
    public boolean isApplicable(AbstractEntity entity) {
        return entity.isPlayer();
    }

    /**
     * Serialises evaluation, since setVariable and evaluate on the shared Expression must not
     * interleave across threads.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Example: with parents keyed a and b holding 3 and 1, the formula a*2+b sets both variables
     * and evaluates to 7.
     */
    public double calculateBaseValue(StatRegistry statRegistry) {
        lock.lock();
        try {

            Expression expression = this.expression;
            for (StatType stat : parentStats) {
                expression.setVariable(stat.getFormulaKey(), statRegistry.get(stat));
            }
            var val = expression.evaluate();
            MythicLogger.log("Base value is {0}", val);
            return val;
        } finally {
            lock.unlock();
        }
    }
}
