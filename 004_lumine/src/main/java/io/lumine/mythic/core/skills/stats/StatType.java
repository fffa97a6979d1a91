/*
 * Defines the shared base for configurable stats. Each instance reads its settings from a nested
 * config section named by its key, and initialize turns that section into limits, lore formatting,
 * trigger filters, proc skills and, optionally, a formula over parent stats. A stat's base value
 * comes either from a fixed config number or, when parent stats are listed, from summing the
 * parents' values or evaluating a formula over them. A MythicStatChangeEvent subscription keeps
 * that derived base current in each caster's StatRegistry. Subclasses add behaviour through load,
 * processTrigger and getTooltipLine, and close clears the collected state and ends bound
 * subscriptions so initialize can run again.
 */
package io.lumine.mythic.core.skills.stats;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicStatChangeEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.TerminableRegistry;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import java.io.File;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.Getter;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Acts as its own TerminableConsumer so that event handlers created during initialize are bound to
 * this stat's registry and are released together by close.
 */
public abstract class StatType implements PropertyHolder, Terminable, TerminableConsumer {
    /**
     * Assigned only by initialize, so it stays null for a stat that was never initialized or whose
     * config has Enabled false.
     */
    @Getter private StatExecutor manager;
    @Getter private Object scope;
    @Getter private final MythicConfig config;
    private final TerminableRegistry registry = TerminableRegistry.create();
    @Getter private boolean enabled;
    @Getter private String key;
    /**
     * Variable name this stat takes inside other stats' formulas; it falls back to key when
     * FormulaKey is absent.
     */
    @Getter private String formulaKey;
    @Getter protected StatExecution executionPoint = StatExecution.NONE;
    @Getter private int priority = 0;
    @Getter private boolean alwaysActive;
    /**
     * Filled from the Triggers list during initialize; isApplicable(SkillTrigger) tests membership
     * here.
     */
    @Getter private final Collection<SkillTrigger> applicableTriggers = Sets.newConcurrentHashSet();
    /**
     * Mechanics resolved in the skill manager's second pass; runProcSkills executes them in list
     * order.
     */
    private final Collection<SkillMechanic> skills = Lists.newArrayList();
    /**
     * Used only when parentStats is empty; otherwise the base value is derived by
     * calculateFormulaicBaseValue.
     */
    private double baseValue = 0;
    @Getter private double minValue =  0;
    /**
     * Stays zero until initialize, which defaults it to Double.MAX_VALUE when MaxValue is absent.
     */
    @Getter private double maxValue = 0;
    @Getter private String display;
    @Getter private int formattingRounding;
    @Getter private int formattingSortOrder;
    /**
     * Serves as the default for the four per-operation flags below when their ShowInLore keys are
     * absent.
     */
    @Getter private Boolean showInItemLore = true;
    @Getter private Boolean showAdditiveInItemLore = true;
    @Getter private Boolean showMultiplyInItemLore = true;
    @Getter private Boolean showCompoundInItemLore = true;
    @Getter private Boolean showSetterInItemLore = true;
    /**
     * Null unless a Formula is configured together with parent stats; with parents but no formula,
     * the parents are simply summed.
     */
    private Expression expression;
    @Getter private final Collection<StatType> parentStats = Sets.newConcurrentHashSet();
    @Getter private boolean initialized = false;

    public StatType(String key) {
        this(Scope.STATS, key);
    }

    /**
     * scope must be a Scope or a File; anything else makes createConfigView throw
     * IllegalArgumentException, so no instance is created.
     */
    public StatType(Object scope, String key) {
        this.key = key;
        this.scope = scope;
        this.config = createConfigView(scope, key);
    }

    public void initialize(StatExecutor manager) {
        // Enabled is read before the guard, so a repeated call refreshes this flag even on an
        // already initialized stat without reloading anything else.
        this.enabled = config.getBoolean("Enabled", false);
        if (initialized || !enabled) return;

        this.manager = manager;
        this.minValue = config.getDouble("MinValue", 0d);
        this.maxValue = config.getDouble("MaxValue", Double.MAX_VALUE);
        String formulaKey = config.getString("FormulaKey", null);
        // A missing FormulaKey makes this stat appear in other stats' formulas under its own key.
        if (formulaKey == null) {
            this.formulaKey = this.key;
        } else {
            this.formulaKey = formulaKey;
        }
        this.priority = config.getInteger("Priority", 0);
        this.alwaysActive = config.getBoolean("AlwaysActive", false);

        // Formatting
        this.display = config.getString("Display", "");
        // <display> is substituted once here, while <value> is left for getFormattedValue; for
        // example, Display Damage with the default Additive pattern yields the template +<value>
        // Damage.
        this.formattingAdditive = PlaceholderString.of(config.getString("Formatting.Additive", "+<value> <display>").replace("<display>", this.display));
        this.formattingMultiply = PlaceholderString.of(config.getString("Formatting.Multiply", "+<value>% <display>").replace("<display>", this.display));
        this.formattingCompound = PlaceholderString.of(config.getString("Formatting.Compound", "x<value>% <display>").replace("<display>", this.display));
        this.formattingSet = PlaceholderString.of(config.getString("Formatting.Setter", "Force <value> <display>").replace("<display>", this.display));
        // -1 marks the setting as unset and triggers the global fallback below.
        this.formattingRounding = config.getInteger("Formatting.Rounding", -1);
        this.formattingSortOrder = config.getInteger("Formatting.Sort", 0);
        this.executionPoint = config.getEnum("ExecutionPoint", StatExecution.class, StatExecution.NONE);
        showInItemLore = config.getBoolean("Formatting.ShowInItemLore", true);
        showAdditiveInItemLore = config.getBoolean("ShowInLore.Additive", showInItemLore);
        showMultiplyInItemLore = config.getBoolean("ShowInLore.Multiply", showInItemLore);
        showCompoundInItemLore = config.getBoolean("ShowInLore.Compound", showInItemLore);
        showSetterInItemLore = config.getBoolean("ShowInLore.Setter", showInItemLore);

        // Unset or negative rounding takes Configuration.ItemStats.Rounding from the item config,
        // which defaults to 2.
        if (this.formattingRounding < 0) this.formattingRounding = Scope.CONFIG_ITEMS.getConfig().getInteger("Configuration.ItemStats.Rounding", 2);

        for (String in : config.getStringList("Triggers")) {
            SkillTrigger trigger = SkillTrigger.get(in);
            // Names that SkillTrigger.get cannot resolve are skipped without any error.
            if (trigger == null) continue;
            this.getApplicableTriggers().add(trigger);
        }

        List<String> skills = config.getStringList("Skills");
        // Mechanic lookup is deferred to the skill manager's second pass; until that pass runs,
        // skills stays empty and runProcSkills does nothing.
        if (!skills.isEmpty()) MythicBukkit.inst().getSkillManager().queueSecondPass(() -> {
            for (String line : skills) {
                line = MythicLineConfigImpl.unparseBlock(line);
                SkillMechanic mechanic = MythicBukkit.inst().getSkillManager().getMechanic(line);
                this.skills.add(mechanic);
            }
        });

        List<String> parents = config.getStringList("ParentStats");
        for (String parentKey : parents) {
            Optional<StatType> maybeStat = getManager().getStat(parentKey);
            if (maybeStat.isEmpty()) {
                MythicLogger.error("Invalid parent stat {0}", parentKey);
                // An unknown parent stops initialization here: initialized stays false, load is
                // not called, and any parents already added remain in parentStats.
                return;
            }
            this.parentStats.add(maybeStat.get());
        }

        if (!this.parentStats.isEmpty()) {

            for (StatType parentStat : this.parentStats) {
                // Parents are initialized first because their formula keys are read below as
                // expression variable names, and an uninitialized parent has no formulaKey set
                // yet.
                if (!parentStat.isInitialized()) {
                    parentStat.initialize(manager);
                }
            }

            String formula = config.getString("Formula", null);
            if (formula != null) {
                try {
                    // Each parent's formula key is declared as a variable, so any other identifier
                    // in the formula makes exp4j fail the build and lands in the catch.
                    ExpressionBuilder builder = new ExpressionBuilder(formula).operator(Operators.operators).functions(Functions.functions);
                    for (StatType parentStat : this.parentStats) {
                        builder.variable(parentStat.getFormulaKey());
                    }
                    this.expression = builder.build();
                } catch (Exception ex) {
                    MythicLogger.error("X Invalid stat formula defined: " + formula);
                    ex.printStackTrace();
                    // The expression falls back to a constant 0, but the return also skips the
                    // subscription below, load, and marking the stat initialized.
                    this.expression = new ExpressionBuilder("0").build();
                    return;
                }
            }

            // When a parent stat changes for a caster, this stat's base value in that caster's
            // registry is recomputed from the registry's current parent values; bindWith ties the
            // handler to this stat so that close unsubscribes it.
            Events.subscribe(MythicStatChangeEvent.class).handler(event -> {
                SkillCaster caster = event.getCaster();
                if (!parentStats.contains(event.getStat())) return;
                StatRegistry stats = caster.getStatRegistry();
                if (stats == null) return;
                stats.putBaseValue(this, calculateFormulaicBaseValue(stats));
            }).bindWith(this);

        } else {
            // Stats without parents use a fixed base read from PlayerBaseValue or BaseValue,
            // defaulting to 0.
            this.baseValue = config.getDouble(new String [] {"PlayerBaseValue", "BaseValue"}, 0d);
        }

        // load runs after every setting above is in place, and initialized is set only once it
        // returns.
        load(manager);
        initialized = true;

    }

    /**
     * Run additional plugin-specific configurations
     */
    protected void load(StatExecutor manager) {}

    /**
     * The default accepts every entity; subclasses can override it to narrow which entities the
     * stat applies to.
     */
    public boolean isApplicable(AbstractEntity entity) {
        return true;
    }

    public Optional<StatSnapshot> getCasterStats(SkillMetadata skillMetadata) {
        return skillMetadata.getCasterStats();
    }

    /**
     * Returns null, not an empty Optional, when the entity has no registry.
     */
    public StatRegistry getStatRegistry(AbstractEntity entity) {
        return MythicBukkit.inst().getStatManager().getStatRegistry(entity).orElse(null);
    }

    public double getStat(AbstractEntity entity) {
        Optional<StatRegistry> maybeRegistry = MythicBukkit.inst().getStatManager().getStatRegistry(entity);
        // An entity without a registry reads as 0 for every stat.
        if (maybeRegistry.isEmpty()) return 0d;
        return maybeRegistry.get().get(this);
    }

    private PlaceholderString formattingAdditive;
    private PlaceholderString formattingMultiply;
    private PlaceholderString formattingCompound;
    private PlaceholderString formattingSet;

    /**
     * Conditionally get the actual value
     */
    public String getFormattedValue(StatModifierType operation, double value) {
        // Picks the template for the operation and fills <value>; for example, ADDITIVE_MULTIPLIER
        // with 0.25 puts 25% in place of <value> in the Multiply template.
        return switch (operation) {
            case ADDITIVE -> formattingAdditive.get().replace("<value>", getFormattedNumber(operation, value));
            case ADDITIVE_MULTIPLIER -> formattingMultiply.get().replace("<value>", getFormattedNumber(operation, value));
            case COMPOUND_MULTIPLIER -> formattingCompound.get().replace("<value>", getFormattedNumber(operation, value));
            case SETTER -> formattingSet.get().replace("<value>", getFormattedNumber(operation, value));
        };
    }

    /**
     * Conditionally format the number value of this stat
     */
    private String getFormattedNumber(StatModifierType operation, double value) {
        // A fresh US percent formatter is built on each call; it multiplies by 100, so 0.125 with
        // rounding 2 prints 12.5%.
        NumberFormat percentFormat = NumberFormat.getPercentInstance(Locale.US);
        percentFormat.setMaximumFractionDigits(this.formattingRounding);

        return switch(operation) {
            // Additive values are shown as percentages only for PercentModifyer stats; all others
            // go through formatRounded.
            case ADDITIVE -> this instanceof PercentModifyer ? percentFormat.format(value) : formatRounded(value);
            case ADDITIVE_MULTIPLIER -> percentFormat.format(value);
            case COMPOUND_MULTIPLIER -> percentFormat.format(value);
            case SETTER -> formatRounded(value);
        };
    }

    private String formatRounded(double value) {
        // Rounding below 1 drops the fraction entirely through Numbers.toInt.
        if (formattingRounding < 1) return String.valueOf(Numbers.toInt(value));
        return String.valueOf(Numbers.round(value, formattingRounding));
    }

    /**
     * Returns the per-operation lore visibility flag read during initialize.
     */
    public boolean ShowInItemLore(StatModifierType operation) {
        return switch (operation) {
            case ADDITIVE -> showAdditiveInItemLore;
            case ADDITIVE_MULTIPLIER -> showMultiplyInItemLore;
            case COMPOUND_MULTIPLIER -> showCompoundInItemLore;
            case SETTER -> showSetterInItemLore;
        };
    }

    public String getTooltipLine(StatModifierType operation, double value) {
        return "";
    }

    /**
     * Test that this stat is compatible for a trigger
     */
    public boolean isApplicable(SkillTrigger trigger) {
        // Only triggers listed under Triggers match, so an empty list matches no trigger at all.
        return applicableTriggers.contains(trigger);
    }

    /**
     * Evaluate the trigger and execution point for this stat
     */
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {}

    /**
     * Execute this stat's skills for a matched skill trigger
     */
    protected void runProcSkills(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata) {
        for (SkillMechanic skill : skills) {
            // A mechanic not usable from the current caster is skipped, and the loop continues
            // with the rest.
            if (!skill.isUsableFromCaster(skillMetadata)) continue;
            skill.execute(skillMetadata);
        }
    }

    /**
     * @return a type-safe property node
     */
    @Override
    public String getPropertyNode() {
        return key;
    }

    @Override
    public <T extends AutoCloseable> T bind(T binding) {
        // Bindings must be Terminable; any other AutoCloseable fails the cast with a
        // ClassCastException.
        this.registry.accept((Terminable) binding);
        return binding;
    }

    @Override
    public void close() throws Exception {
        // Clearing parents and skills and resetting initialized lets a later initialize rebuild
        // them from config.
        this.applicableTriggers.clear();
        this.parentStats.clear();
        this.skills.clear();
        this.registry.terminate();
        this.initialized = false;
    }

    public double getBaseValue() {
        // Without a registry, formula stats evaluate against their parents' own base values.
        return getBaseValue(null);
    }

    public double getBaseValue(StatRegistry statRegistry) {
        if (this.parentStats.isEmpty()) return this.baseValue;
        return calculateFormulaicBaseValue(statRegistry);
    }

    /**
     * Run a math calculation for a stat involving one or more other stats.
     * @param statRegistry the stat registry data to base the formula from, or null to use defaults
     * @return the calculated base value for this stat
     */
    private double calculateFormulaicBaseValue(StatRegistry statRegistry) {
        // With no formula, the base is the sum of the parent values, so parents at 3 and 5 give 8;
        // with no registry there is nothing to sum and the result is 0.
        if (this.expression == null) {
            if (statRegistry == null) return 0.0d;
            double val = 0d;
            for (StatType parentStat : this.parentStats) {
                val += statRegistry.get(parentStat);
            }
            return val;
        }

        // The one stored expression has its variables overwritten on each call just before
        // evaluation.
        Expression expression = this.expression;
        // For example, formula STR*2+AGI with no registry and parent bases 10 and 4 evaluates to
        // 24.
        if (statRegistry == null) {
            for (StatType parentStat : this.parentStats) {
                expression.setVariable(parentStat.getFormulaKey(), parentStat.getBaseValue());
            }
        } else {
            for (StatType parentStat : this.parentStats) {
                expression.setVariable(parentStat.getFormulaKey(), statRegistry.get(parentStat));
            }
        }
        return expression.evaluate();
    }

    private static MythicConfig createConfigView(Object scope, String key) {
        // Scope-backed stats take the section named by key from that scope's config, and
        // File-backed stats load the file and take the same section.
        if (scope instanceof Scope configScope) {
            return configScope.getConfig().getNestedConfig(key);
        }

        if (scope instanceof File file) {
            return MythicConfig.of(file).getNestedConfig(key);
        }

        throw new IllegalArgumentException("Unsupported stat config scope: " + scope);
    }
}
