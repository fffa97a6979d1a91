/*
 * Turns each change of this stat into modifiers on other stats. Loading parses every entry of the
 * Components list into a target stat, an operation and an exp4j formula over the variable v, and
 * subscribes to stat change events only if at least one entry parses. When this stat changes for a
 * caster, each component's formula result is written silently into that caster's registry under
 * its own source. Each affected target is then refreshed once, after all the writes.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.events.MythicStatChangeEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatSource;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class MutatorStat extends StatType {

    /**
     * Alternative config key names accepted for a component's target stat; the next array does the
     * same for its operation.
     */
    private static final String[] TARGET_KEYS = { "Stat", "TargetStat", "Target" };
    private static final String[] OPERATION_KEYS = { "Operation", "ModifierType", "Modifier", "Type" };

    private final List<MutatorComponent> components = new ArrayList<>();

    public MutatorStat(File file, String key) {
        super(file, key);
    }

    @Override
    protected void load(StatExecutor manager) {
        // Components are built before subscribing, so a mutator with no usable components never
        // registers a handler.
        this.loadComponents(manager::getStat);
        if (this.components.isEmpty()) return;

        Events.subscribe(MythicStatChangeEvent.class).handler(event -> {
            // The handler receives every stat change event and reacts only to changes of this
            // stat.
            if (event.getStat() != this) return;

            var caster = event.getCaster();
            if (caster == null) return;

            var statRegistry = caster.getStatRegistry();
            if (statRegistry == null) statRegistry = caster.getStatRegistry();
            if (statRegistry == null) return;

            // The stat's new value becomes the formula variable v for every component.
            this.applyMutations(statRegistry, event.getNewValue());
        }).bindWith(this);
    }

    /**
     * Clears the list first, so calling this again rebuilds it rather than appending. The index
     * counts every config entry, rejected ones included, so a component's source keeps its list
     * position: if entry 0 is invalid, the next entry still gets index 1. Returns how many
     * components were accepted.
     */
    int loadComponents(Function<String, Optional<StatType>> statLookup) {
        components.clear();

        var index = 0;
        for (var componentConfig : getConfig().getConfigurationList("Components")) {
            var component = this.createComponent(statLookup, componentConfig, index);
            if (component != null) components.add(component);
            index++;
        }
        return components.size();
    }

    private MutatorComponent createComponent(Function<String, Optional<StatType>> statLookup, MythicConfig componentConfig, int index) {
        var rawTarget = componentConfig.getString(TARGET_KEYS, null);
        if (rawTarget == null || rawTarget.isBlank()) {
            MythicLogger.error("Mutator stat {0} has a component without a target stat.", this.getKey());
            return null;
        }

        var targetKey = rawTarget.trim();
        var targetOpt = statLookup.apply(targetKey);
        if (targetOpt.isEmpty()) {
            MythicLogger.error("Mutator stat {0} references invalid target stat {1}.", this.getKey(), targetKey);
            return null;
        }

        var target = targetOpt.get();
        // Keys are compared ignoring case, so a component naming this stat in any case is
        // rejected.
        if (target.getKey().equalsIgnoreCase(this.getKey())) {
            MythicLogger.error("Mutator stat {0} cannot target itself.", this.getKey());
            return null;
        }

        // With no operation key the operation is additive; the name is trimmed and upper-cased, so
        // "additive" resolves.
        var rawOperation = componentConfig.getString(OPERATION_KEYS, StatModifierType.ADDITIVE.name());
        var operation = StatModifierType.get(rawOperation.trim().toUpperCase(Locale.ROOT));
        if (operation == null) {
            MythicLogger.error("Mutator stat {0} has invalid operation {1}.", this.getKey(), rawOperation);
            return null;
        }

        var formulaStr = componentConfig.getString("Formula", null);
        // A missing formula defaults to "v", which passes the value through unchanged, while a
        // formula that is present but blank is an error.
        if (formulaStr == null) {
            formulaStr = "v";
        } else if (formulaStr.isBlank()) {
            MythicLogger.error("Mutator stat {0} has a blank formula for target stat {1}.", this.getKey(), targetKey);
            return null;
        }

        try {
            var formula =
                new ExpressionBuilder(formulaStr).operator(Operators.operators).functions(Functions.functions).variable("v").build();
            // Records compare by their fields, so a source rebuilt from the same mutator, index,
            // target and operation is equal to this one.
            var source = new MutatorStatSource(this.getKey(), index, target.getKey(), operation);
            return new MutatorComponent(target, operation, formulaStr, formula, source, new ReentrantLock());
        } catch (Exception ex) {
            MythicLogger.error("Invalid mutator stat formula defined for {0}: {1}", this.getKey(), formulaStr);
            ex.printStackTrace();
            return null;
        }
    }

    void applyMutations(StatRegistry statRegistry, double value) {
        // A set, so a target hit by several components is refreshed only once.
        var touchedTargets = new HashSet<StatType>();

        for (var component : components) {
            try {
                var modifierValue = component.evaluate(value);
                // NaN or infinity is sent to the catch block and handled like any other failure.
                if (!Double.isFinite(modifierValue)) {
                    throw new ArithmeticException("Formula returned a non-finite value: " + modifierValue);
                }

                statRegistry.putValueSilently(component.target(), component.source(), component.operation(), modifierValue);
                touchedTargets.add(component.target());
            } catch (Exception ex) {
                MythicLogger.error("Failed to apply mutator stat {0} formula {1}", this.getKey(), component.formula());
                ex.printStackTrace();
                // On failure the component's earlier modifier is removed, so the target does not
                // keep a value computed from an older input.
                statRegistry.removeValueSilently(component.target(), component.source());
                touchedTargets.add(component.target());
            }
        }

        // Refreshing happens only after every component has written, so each target is recomputed
        // with all its new modifiers in place.
        for (var target : touchedTargets) {
            statRegistry.getStatData(target).ifPresent(StatRegistry.StatMap::updateIfDirty);
        }
    }

    /**
     * The formula text is kept alongside the compiled expression so that error messages can show
     * it.
     */
    private record MutatorComponent(StatType target, StatModifierType operation, String formula, Expression expression, StatSource source, ReentrantLock lock) {

        // The shared expression holds variable state, so evaluation is serialized
        private double evaluate(double value) {
            this.lock.lock();
            try {
                return this.expression.setVariable("v", value).evaluate();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Has no members of its own; its identity comes entirely from its four fields.
     */
    private record MutatorStatSource(String mutatorKey, int componentIndex, String targetKey, StatModifierType operation) implements StatSource {

    }
}
