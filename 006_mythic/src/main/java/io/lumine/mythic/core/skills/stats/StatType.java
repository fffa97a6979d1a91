/*
 * Defines the configurable base for one stat, read from config under the node named by its key
 * within its scope. The constructor only stores the key and scope; initialize reads every setting
 * once, builds the display templates, resolves triggers, and queues proc skills for later lookup.
 * It also links parent stats. A stat with parents gets its base value from a formula or a sum over
 * the parents' values, and it listens for parent changes to push a recomputed base into the
 * caster's registry. Subclasses fill in load, processTrigger, isApplicable and getTooltipLine, and
 * close undoes the setup so initialize can run again.
 */
package io.lumine.mythic.core.skills.stats;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicStatChangeEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.config.properties.types.BooleanProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.DoubleProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.EnumProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.IntProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.TerminableRegistry;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public abstract class StatType implements PropertyHolder, Terminable, TerminableConsumer {

	/**
	 * Defaults to false, so a stat does nothing until its config turns it on.
	 */
	private static final BooleanProp ENABLED = Property.Boolean(Scope.STATS, "Enabled", false);
	private static final StringProp DISPLAY = Property.String(Scope.STATS, "Display", "");

	private static final EnumProp<StatExecution> EXECUTION_POINT = Property.Enum(Scope.STATS, StatExecution.class, "ExecutionPoint", StatExecution.NONE);
	private static final IntProp PRIORITY = Property.Int(Scope.STATS, "Priority", 0);
	private static final BooleanProp ALWAYS_ACTIVE = Property.Boolean(Scope.STATS, "AlwaysActive", false);
	/**
	 * A null default means no formula; it is only read for stats that have parent stats.
	 */
	private static final StringProp FORMULA = Property.String(Scope.STATS, "Formula", null);
	/**
	 * When unset, initialize falls back to the stat's own key as its formula variable name.
	 */
	private static final StringProp FORMULA_KEY = Property.String(Scope.STATS, "FormulaKey", null);

	private static final DoubleProp BASE_VALUE = Property.Double(Scope.STATS, "BaseValue", 0.0);
	private static final DoubleProp MIN_VALUE = Property.Double(Scope.STATS, "MinValue", 0.0);
	private static final DoubleProp MAX_VALUE = Property.Double(Scope.STATS, "MaxValue", Double.MAX_VALUE);
	private static final StringListProp TRIGGERS = Property.StringList(Scope.STATS, "Triggers");

	private static final StringListProp PARENTS = Property.StringList(Scope.STATS, "ParentStats");
	private static final StringProp FORMATTING_ADDITIVE = Property.String(Scope.STATS, "Formatting.Additive", "+<value> <display>");
	private static final StringProp FORMATTING_MULTIPLY = Property.String(Scope.STATS, "Formatting.Multiply", "+<value>% <display>");
	private static final StringProp FORMATTING_COMPOUND = Property.String(Scope.STATS, "Formatting.Compound", "x<value>% <display>");
	private static final StringProp FORMATTING_SET = Property.String(Scope.STATS, "Formatting.Setter", "Force <value> <display>");
	/**
	 * A negative value, the default, makes initialize use the global item stat rounding instead.
	 */
	private static final IntProp FORMATTING_ROUNDING = Property.Int(Scope.STATS, "Formatting.Rounding", -1);
	private static final IntProp FORMATTING_SORT = Property.Int(Scope.STATS, "Formatting.Sort", 0);

	private static final BooleanProp FORMATTING_SHOW_IN_LORE = Property.Boolean(Scope.STATS, "Formatting.ShowInItemLore", true);
	private static final StringListProp MECHANICS = Property.StringList(Scope.STATS, "Skills");

	/**
	 * Read from the item config rather than the stat's own node, with a default of 2 decimals.
	 */
	private static final IntProp STATS_ROUNDING = Property.Int(Scope.CONFIG_ITEMS, "Configuration.ItemStats.Rounding", 2);

	private StatExecutor manager;
	private Object scope;

	private final TerminableRegistry registry = TerminableRegistry.create();
	private boolean enabled;
	private String key;
	private String formulaKey;

	protected StatExecution executionPoint = StatExecution.NONE;
	private int priority = 0;
	private boolean alwaysActive;
	/**
	 * Filled from the Triggers list during initialize and consulted by isApplicable(SkillTrigger).
	 */
	private final Collection<SkillTrigger> applicableTriggers = Sets.newConcurrentHashSet();
	/**
	 * Filled only when the skill manager's queued second pass runs, so it stays empty until then.
	 */
	private final Collection<SkillMechanic> skills = Lists.newArrayList();

	private double baseValue = 0;
	private double minValue = 0;

	/**
	 * Holds 0 until initialize runs, where the config default of Double.MAX_VALUE replaces it.
	 */
	private double maxValue = 0;
	private String display;
	private PlaceholderString formattingAdditive;
	private PlaceholderString formattingMultiply;
	private PlaceholderString formattingCompound;
	private PlaceholderString formattingSet;
	private int formattingRounding;
	private int formattingSortOrder;
	/**
	 * These boxed flags stay null until initialize has run on an enabled stat.
	 */
	private Boolean showInItemLore;
	private Boolean showAdditiveInItemLore;
	private Boolean showMultiplyInItemLore;
	private Boolean showCompoundInItemLore;
	private Boolean showSetterInItemLore;

	/**
	 * Stays null when no formula is configured; one instance is reused, and its variables are
	 * overwritten on each evaluation.
	 */
	private Expression expression;
	private final Collection<StatType> parentStats = Sets.newConcurrentHashSet();
	private boolean initialized = false;

	public StatType(String key) {
		this(Scope.STATS, key);
	}

	public StatType(Object scope, String key) {
		this.key = key;
		this.scope = scope;
	}

	public void initialize(StatExecutor manager) {
		// Enabled is re-read on every call, even after initialization; a disabled stat returns
		// here with no manager and no other settings loaded.
		this.enabled = ENABLED.fget(scope, this);
		if (initialized || !enabled) {
			return;
		}

		this.manager = manager;

		// Basic info
		this.minValue = MIN_VALUE.fget(scope, this);
		this.maxValue = MAX_VALUE.fget(scope, this);

		var formulaKey = FORMULA_KEY.fget(scope, this);
		if (formulaKey == null) {
			this.formulaKey = this.key;
		} else {
			this.formulaKey = formulaKey;
		}

		this.priority = PRIORITY.fget(scope, this);
		this.alwaysActive = ALWAYS_ACTIVE.fget(scope, this);

		// Display
		this.display = DISPLAY.fget(scope, this);
		// Only <display> is filled in now; <value> is left for getFormattedValue to substitute on
		// each call.
		this.formattingAdditive = PlaceholderString.of(FORMATTING_ADDITIVE.fget(scope, this).replace("<display>", display));
		this.formattingMultiply = PlaceholderString.of(FORMATTING_MULTIPLY.fget(scope, this).replace("<display>", display));
		this.formattingCompound = PlaceholderString.of(FORMATTING_COMPOUND.fget(scope, this).replace("<display>", display));
		this.formattingSet = PlaceholderString.of(FORMATTING_SET.fget(scope, this).replace("<display>", display));

		// Formatting
		this.formattingRounding = FORMATTING_ROUNDING.fget(scope, this);
		this.formattingSortOrder = FORMATTING_SORT.fget(scope, this);		
		this.executionPoint = EXECUTION_POINT.fget(scope, this);
		this.showInItemLore = FORMATTING_SHOW_IN_LORE.fget(scope, this);
		// Each per-operation flag defaults to the general ShowInItemLore value, so setting
		// ShowInItemLore to false hides every operation that has no own ShowInLore entry.
		this.showAdditiveInItemLore = Property.Boolean(Scope.STATS, "ShowInLore.Additive", showInItemLore).fget(scope, this);
		this.showMultiplyInItemLore = Property.Boolean(Scope.STATS, "ShowInLore.Multiply", showInItemLore).fget(scope, this);
		this.showCompoundInItemLore = Property.Boolean(Scope.STATS, "ShowInLore.Compound", showInItemLore).fget(scope, this);
		this.showSetterInItemLore = Property.Boolean(Scope.STATS, "ShowInLore.Setter", showInItemLore).fget(scope, this);
		
		// If undefined formatting rounding, get global rounding
		if (formattingRounding < 0) {
			this.formattingRounding = STATS_ROUNDING.get();
		}

		// Proc info
		for (String in : TRIGGERS.fget(scope, this)) {
			// Trigger names that SkillTrigger.get does not resolve are dropped without any
			// message.
			var trigger = SkillTrigger.get(in);
			if (trigger != null) {
				this.getApplicableTriggers().add(trigger);
			}
		}

		// Skills
		var skills = MECHANICS.fget(scope, this.key);
		if (!skills.isEmpty()) {
			// Mechanic lookup is deferred to a second pass of the skill manager, and each resolved
			// mechanic is appended in list order.
			MythicBukkit.inst().getSkillManager().queueSecondPass(() -> {
				for (var line : skills) {
					var mechanic = MythicBukkit.inst().getSkillManager().getMechanic(line);
					this.skills.add(mechanic);
				}
			});
		}

		// Parent stats and formulas that need parent stats
		var parents = PARENTS.fget(scope, this);
		// One unknown parent logs an error and aborts the rest of initialize, so load is skipped
		// and initialized stays false, while parents added before it remain.
		for (var parentKey : parents) {
			var maybeStat = this.getManager().getStat(parentKey);
			if (maybeStat.isEmpty()) {
				MythicLogger.error("Invalid parent stat {0}", parentKey);
				return;
			}
			this.parentStats.add(maybeStat.get());
		}

		if (!parentStats.isEmpty()) {
			// Parents are initialized first, so their formula keys and base values exist before
			// this stat's formula uses them.
			for (var parentStat : parentStats) {
				if (!parentStat.isInitialized()) {
					parentStat.initialize(manager);
				}
			}

			// Formula time
			var formula = FORMULA.fget(scope, this);
			// With parents but no formula, the base value is the sum of the parents' values (see
			// calculateFormulaicBaseValue).
			if (formula != null) {
				try {
					var builder = new ExpressionBuilder(formula).operator(Operators.operators).functions(Functions.functions);
					for (var parentStat : parentStats) {
						// Each parent's formula key becomes a variable; with parents keyed STR and
						// DEX, a formula such as "STR*2+DEX" can be built.
						builder.variable(parentStat.getFormulaKey());
					}
					expression = builder.build();
				} catch (Exception ex) {
					MythicLogger.error("X Invalid stat formula defined: " + formula);
					ex.printStackTrace();
					// After a build failure the expression evaluates to a constant 0, and the
					// early return also skips the listener, load and the initialized flag.
					this.expression = new ExpressionBuilder("0").build();
					return;
				}
			}

			// Add listeners
			Events.subscribe(MythicStatChangeEvent.class).handler(event -> {
				var caster = event.getCaster();
				if (!parentStats.contains(event.getStat())) {
					return;
				}
				var stats = caster.getStatRegistry();
				if (stats != null) {
					// Recomputes this stat's base from the caster's current parent values and
					// stores it in the same registry.
					stats.putBaseValue(this, calculateFormulaicBaseValue(stats));
				}
			}).bindWith(this);
		} else {
			// BaseValue from config is used only by stats without parents; formulaic stats never
			// read it.
			this.baseValue = BASE_VALUE.fget(scope, this);
		}

		// The subclass hook runs after every setting is loaded, and initialized is set only once
		// it returns.
		load(manager);
		this.initialized = true;
	}

	/**
	 * Empty hook for subclasses to read extra settings; it runs at the end of a successful
	 * initialize.
	 */
	protected void load(StatExecutor manager) {

	}

	/**
	 * The default accepts every entity; subclasses narrow it.
	 */
	public boolean isApplicable(AbstractEntity entity) {
		return true;
	}

	public Optional<StatSnapshot> getCasterStats(SkillMetadata skillMetadata) {
		return skillMetadata.getCasterStats();
	}

	public StatRegistry getStatRegistry(AbstractEntity entity) {
		// Returns null, not an empty Optional, when the entity has no stat registry.
		return MythicBukkit.inst().getStatManager().getStatRegistry(entity).orElse(null);
	}

	public double getStat(AbstractEntity entity) {
		var maybeRegistry = MythicBukkit.inst().getStatManager().getStatRegistry(entity);
		// An entity with no stat registry reads as 0 for every stat.
		if (maybeRegistry.isEmpty()) return 0;
		return maybeRegistry.get().get(this);
	}

	/**
	 * Multipliers are rounded to two more decimals than additive and setter values. For example,
	 * with rounding 2, an additive 3.14159 becomes 3.14 and, with display "Strength" and the
	 * default template, "+3.14 Strength".
	 */
	public String getFormattedValue(StatModifierType operation, double value) {
		return switch (operation) {
			case ADDITIVE -> {
				value = Numbers.round(value, formattingRounding);
				yield formattingAdditive.get().replace("<value>", getFormattedNumber(operation, value));
			}
			case ADDITIVE_MULTIPLIER -> {
				value = Numbers.round(value, formattingRounding + 2);
				yield formattingMultiply.get().replace("<value>", getFormattedNumber(operation, value));
			}
			case COMPOUND_MULTIPLIER -> {
				value = Numbers.round(value, formattingRounding + 2);
				yield formattingCompound.get().replace("<value>", getFormattedNumber(operation, value));
			}
			case SETTER -> {
				value = Numbers.round(value, formattingRounding);
				yield formattingSet.get().replace("<value>", getFormattedNumber(operation, value));
			}
		};
	}

	private String getFormattedNumber(StatModifierType operation, double value) {
		var percentFormat = NumberFormat.getPercentInstance(Locale.US);
		String ret = switch (operation) {
			// Additive values use percent format only for PercentModifyer stats. Elsewhere
			// String.valueOf prints whole numbers with a trailing ".0", such as "5.0".
			case ADDITIVE -> this instanceof PercentModifyer ? percentFormat.format(value) : String.valueOf(value);
			case ADDITIVE_MULTIPLIER -> percentFormat.format(value);
			case COMPOUND_MULTIPLIER -> percentFormat.format(value);
			case SETTER -> String.valueOf(value);
		};
		return ret;
	}
	
	/**
	 * Picks the flag that initialize resolved for the given operation type.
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
		// The default has no tooltip text; subclasses may override it.
		return "";
	}

	public boolean isApplicable(SkillTrigger trigger) {
		return applicableTriggers.contains(trigger);
	}

	/**
	 * No-op by default; subclasses decide what a trigger does with the stat value.
	 */
	public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {

	}

	protected void runProcSkills(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata) {
		// Runs, in list order, each mechanic whose usable check passes for this skill's caster.
		for (var skill : skills) {
			if (skill.isUsableFromCaster(skillMetadata)) {
				skill.execute(skillMetadata);
			}
		}
	}

	@Override
	public String getPropertyNode() {
		// Makes property lookups resolve under the node named by this stat's key.
		return key;
	}

	@Override
	public <T extends AutoCloseable> T bind(T binding) {
		// The binding must be a Terminable, or the cast throws; the registry holds it until close.
		registry.accept((Terminable) binding);
		return binding;
	}

	@Override
	public void close() throws Exception {
		// Clears the derived collections and ends bound listeners, then resets initialized so a
		// later initialize rebuilds everything.
		this.applicableTriggers.clear();
		this.parentStats.clear();
		this.skills.clear();
		this.registry.terminate();
		this.initialized = false;
	}

	/**
	 * Gets the base value of this stat without a stat registry; formulaic stats are
	 * calculated from the base values of their parent stats
	 *
	 * @return the base value of this stat
	 */
	public double getBaseValue() {
		return getBaseValue(null);
	}

	/**
	 * Gets the base value, which can be formulaic, of this stat.
	 *
	 * @param statRegistry to use to grab values of parent stats, if not formulaic, can be null
	 * @return the base value of this stat
	 */
	public double getBaseValue(StatRegistry statRegistry) {
		// A stat without parents returns the base value from config; any stat with parents is
		// computed on each call.
		if (parentStats.isEmpty()) {
			return baseValue;
		} else {
			return calculateFormulaicBaseValue(statRegistry);
		}
	}

	private double calculateFormulaicBaseValue(StatRegistry statRegistry) {
		if (this.expression == null) {
			// With no formula, the base is the sum of the parents' registry values; for example,
			// parents at 10 and 5 give 15. Without a registry the result is 0.
			if (statRegistry == null) {
				return 0;
			}
			double val = 0;
			for (var parentStat : parentStats) {
				val += statRegistry.get(parentStat);
			}
			return val;
		} else {
			var expression = this.expression;
			if (statRegistry == null) {
				// Without a registry, each parent contributes its own base value, which may itself
				// be formulaic; with formula "STR*2" and an STR base of 10, the result is 20.
				for (var parentStat : parentStats) {
					expression.setVariable(parentStat.getFormulaKey(), parentStat.getBaseValue());
				}
			} else {
				for (var parentStat : parentStats) {
					expression.setVariable(parentStat.getFormulaKey(), statRegistry.get(parentStat));
				}
			}
			var val = expression.evaluate();
			return val;
		}
	}

	public StatExecutor getManager() {
		return manager;
	}

	public Object getScope() {
		return scope;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getKey() {
		return key;
	}

	public String getFormulaKey() {
		return formulaKey;
	}

	public StatExecution getExecutionPoint() {
		return executionPoint;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isAlwaysActive() {
		return alwaysActive;
	}

	public Collection<SkillTrigger> getApplicableTriggers() {
		// Returns the live set, so changes made through it affect isApplicable directly.
		return applicableTriggers;
	}

	public double getMinValue() {
		return minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public String getDisplay() {
		return display;
	}

	public int getFormattingRounding() {
		return formattingRounding;
	}

	public int getFormattingSortOrder() {
		return formattingSortOrder;
	}
	
	public Boolean getShowInItemLore() {
		return showInItemLore;
	}
	
	public Boolean getShowAdditiveInItemLore() {
		return showAdditiveInItemLore;
	}
	
	public Boolean getShowMultiplyInItemLore() {
		return showMultiplyInItemLore;
	}
	
	public Boolean getShowCompoundInItemLore() {
		return showCompoundInItemLore;
	}
	
	public Boolean getShowSetterInItemLore() {
		return showSetterInItemLore;
	}

	public Collection<StatType> getParentStats() {
		// Returns the live set that the change listener and the formula both read.
		return parentStats;
	}

	public boolean isInitialized() {
		// False for disabled stats, after a failed initialize and after close.
		return initialized;
	}

}
