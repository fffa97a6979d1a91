/*
 * Tests whether a variable's content contains a value, resolving the variable key, the value and
 * the compare mode through placeholders on every check. Each of the four check entry points builds
 * a PlaceholderContext and picks a variable registry by scope, then hands both to
 * checkWithContext. In ALL mode a variable that implements ContainingVariable does its own
 * containment test; otherwise both sides are compared as strings by checkContainsPlain, which
 * treats comma-separated text as a list of entries.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.VariableCondition;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.interfaces.ContainingVariable;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@MythicCondition(
		author = "Dellmar",
		name = "variableContains",
		aliases = {
				"variableContain",
				"varContains",
				"varContain",
				"varCont"
		},
		version = "5.10",
		description = "Checks if the specified variable contains a given value. This can either be done between strings or sets"
)
public class VariableContainsCondition extends VariableCondition implements
		IEntityCondition,
		ILocationCondition,
		ISkillMetaCondition,
		ISkillMetaComparisonCondition {
	
	@MythicField(
					name = "value",
					aliases = {"val", "v"},
					description = "The value to match"
			)
	private PolymorphicPlaceholder value;
	// Kept as a placeholder and parsed into a CompareType on each check, so the mode can differ
	// per caster or target.
	private PlaceholderString compareType;
	
	public VariableContainsCondition(final String line, MythicLineConfig mlc) {
		super(line, mlc);

		// An exception while building the placeholders is logged as a config error, and any field
		// not yet assigned stays null.
		try {
			this.value = PolymorphicPlaceholder.of(mlc.getString(new String[] {"value", "val", "v"}, null));
			this.value.cache(VariableType.STRING);
			this.compareType = PlaceholderString.of(mlc.getString(new String[] {"compareType", "compare", "comp"}, "ALL"));
		} catch (Exception ex) {
			MythicLogger.errorConditionConfig(this, mlc, "Variable value must be set.");
		}
	}
	
	// Filled by the CompareType constructors as each constant is created, mapping every alias to
	// its constant.
	private static final Map<String, CompareType> COMPARE_TYPE_MAP = new HashMap<>();
	
	private enum CompareType {
		ALL("ALL"),
		ANY("ANY"),
		EXACT_ENTRY("EXACT_ENTRY", "EXACTENTRY", "EE"),
		STARTS_WITH("STARTS_WITH", "SW"),
		ENDS_WITH("ENDS_WITH", "EW");

		CompareType(String... aliases) {
			for (String alias : aliases) {
				COMPARE_TYPE_MAP.put(alias, this);
			}
		}

		public static CompareType getOperator(String op) {
			// The name is uppercased first and unknown names fall back to ALL, e.g. 'ee' gives
			// EXACT_ENTRY and 'foo' gives ALL.
			return COMPARE_TYPE_MAP.getOrDefault(op.toUpperCase(), ALL);
		}
	}
	
	private void handleException(Exception ex) {
		MythicLogger.error("Failed to process VariableContains condition.");
		MythicLogger.handleMinorError(ex);
	}
	
	// value is the variable's text and target the text being searched for.
	private boolean checkContainsPlain(String value, String target, @NotNull CompareType compareType) {
		MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "VariableContains: checking {0} ∈ {1}", target, value);
		
		// EXACT_ENTRY trims both sides, e.g. variable 'a, b' matches target 'b' and also ' b'.
		if(compareType == CompareType.EXACT_ENTRY) {
			var targetEntry = target.trim();
			for(var entry : value.split(",")) {
				if(entry.trim().equals(targetEntry)) return true;
			}
			return false;
		}
		
		if(value.contains(",")) {
			// Outside EXACT_ENTRY entries are not trimmed, so for variable 'a, b' the set holds
			// 'a' and ' b', and a target of 'b' does not match.
			var valueSet = new HashSet<>(Arrays.asList(value.split(",")));
			
			if(target.contains(",")) {
				var targets = target.split(",");
				
				return switch(compareType) {
					// ALL and every other mode except ANY need each comma-separated target in the
					// set, e.g. targets 'a,c' against variable 'a,b' fail while ANY passes.
					default -> {
						for(var t : targets) {
							if(!valueSet.contains(t)) yield false;
						}
						yield true;
					}
					case ANY -> {
						for(var t : targets) {
							if(valueSet.contains(t)) yield true;
						}
						yield false;
					}
				};
			} else {
				// A single target is a plain membership test whatever the mode.
				return valueSet.contains(target);
			}
		} else {
			// Without commas the variable is one string: STARTS_WITH and ENDS_WITH test its ends
			// and every other mode searches for a substring, e.g. 'fireball' contains 'reb'.
			return switch(compareType) {
				case STARTS_WITH -> value.startsWith(target);
				case ENDS_WITH -> value.endsWith(target);
				
				default -> value.contains(target);
			};
		}
	}
	
	private boolean checkWithContext(VariableRegistry registry, PlaceholderContext context) {
		var compareType = CompareType.getOperator(this.compareType.get(context));
		
		if(compareType == CompareType.ALL) {
			var var = registry.get(this.key.get(context));
			// Only ALL can delegate, and the variable's checkContainsAll gets the unresolved
			// placeholder plus the context; any other variable falls through to the string
			// comparison.
			if(var instanceof ContainingVariable) {
				return ((ContainingVariable) var).checkContainsAll(this.value, context);
			}
		}
		
		var value = this.value.getString(context);
		
		try {
			// An exception while reading the variable or comparing is logged through
			// handleException and the check fails.
			String variableValue = registry.getString(this.key.get(context));
			return checkContainsPlain(variableValue, value, compareType);
		} catch (Exception ex) {
			this.handleException(ex);
			return false;
		}
	}
	
	@Override
	public boolean check(AbstractEntity target) {
		var context = PlaceholderContext.builder().entity(target).build();
		var registry = getPlugin().getVariableManager().getRegistry(scope, target);
		return checkWithContext(registry, context);
	}
	
	@Override
	public boolean check(AbstractLocation target) {
		// A location check has no entity, so only the location feeds placeholders and the registry
		// lookup.
		var context = PlaceholderContext.builder().location(target).build();
		var registry = getPlugin().getVariableManager().getRegistry(scope, target);
		return checkWithContext(registry, context);
	}
	
	@Override
	public boolean check(SkillMetadata meta, AbstractEntity target) {
		var context = PlaceholderContext.builder().meta(meta).entity(target).build();
		var registry = getPlugin().getVariableManager().getRegistry(scope, meta, target);
		return checkWithContext(registry, context);
	}
	
	@Override
	public boolean check(SkillMetadata meta) {
		// With no separate target, the caster's entity serves as both the placeholder entity and
		// the registry target.
		var context = PlaceholderContext.builder().meta(meta).entity(meta.getCaster().getEntity()).build();
		var registry = getPlugin().getVariableManager().getRegistry(scope, meta, meta.getCaster().getEntity());
		return checkWithContext(registry, context);
	}
	
}
