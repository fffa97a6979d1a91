/*
 * A numeric config value that may hold placeholders. Each `get` fills in the text for a context
 * built from its arguments and trims it. The text is then evaluated with exp4j when math was
 * flagged or extra variables were given, and parsed as a plain double otherwise. The `get`
 * overloads differ only in which context fields they set, and all of them end in `get(context)` or
 * `get(context, variables)`. Any failure while evaluating is logged and gives 1.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.PlaceholderParser;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;
import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import java.util.Map;

import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Double-valued placeholder: the text is filled in for the context and read as a number; text
 * starting with '=' or holding parentheses is evaluated as math. Plain numbers and ranges are
 * routed to the static and random forms by of().
 */
public class PlaceholderDoubleImpl extends PlaceholderParser implements PlaceholderDouble {

	/**
	 * Skips parsing: the string stays null and the token list stays empty.
	 */
	protected PlaceholderDoubleImpl() {
		super();
	}

	public PlaceholderDoubleImpl(String string) {
		super(string);
		// Math is flagged from the raw text: a leading "=", or both parentheses anywhere. So
		// "=<caster.hp>*2" and "min(1,<x>)" are math, while "<caster.hp>" alone must fill in to a
		// plain number.
		if (string != null && (string.startsWith("=") || (string.contains("(") && string.contains(")")))) {
			this.doMath = true;
		}
	}

	/**
	 * Returns null for null input; any other failure falls back to a static value of 1D.
	 */
	public static PlaceholderDoubleImpl of(String str) {
		try {
			if (str == null) return null;
			// Ranges are checked before plain numbers. Anything else needs `isVolatile`; without
			// it, the value is logged and becomes a static 1.
			if (io.lumine.mythic.bukkit.utils.numbers.RandomDouble.matchesRange(str)) return new RandomDouble(str);
			// Optional minus, digits, an optional fraction and an optional exponent. Text such as
			// ".5" or "+3" does not match and goes down the placeholder path.
			if (str.matches("-?\\d+(\\.\\d+)?([eE]-?\\d+)?")) return new StaticDouble(str);
			if (!MythicBukkit.isVolatile()) {
				MythicLogger.error("Failed to parse Placeholder '" + str + "': Math and variables in numeric values require premium! Consider getting MythicMobs Premium at www.mythiccraft.io");
				return new StaticDouble("1");
			}
			return new PlaceholderDoubleImpl(str);
		} catch (Exception ex) {
			// Any exception while classifying also gives a static 1, so callers get a value for
			// every non-null string.
			ex.printStackTrace();
			MythicLogger.error("Failed to parse Placeholder '" + str + "': invalid syntax.");
			return new StaticDouble("1");
		}
	}

	protected double evaluate(String string, Map<String, Double> extraVariables) {
		try {
			// Only one leading "=" is stripped, and it is stripped even on the plain parse path.
			String text = string.startsWith("=") ? string.substring(1) : string;
			// Extra variables force the expression path even when math was not flagged, so their
			// names in the text can resolve.
			if (this.doMath || (extraVariables != null && !extraVariables.isEmpty())) {
				final ExpressionBuilder builder = new ExpressionBuilder(text)
						.operator(Operators.operators)
						.functions(Functions.functions);
				if (extraVariables != null && !extraVariables.isEmpty()) {
					// exp4j needs variable names declared before `build()` and their values set
					// afterwards; an undeclared name makes the build fail.
					builder.variables(extraVariables.keySet());
				}
				final var expression = builder.build();
				if (extraVariables != null && !extraVariables.isEmpty()) {
					expression.setVariables(extraVariables);
				}
				return expression.evaluate();
			}
			return Double.parseDouble(text);
		} catch (Exception ex) {
			// The log shows both the text as written and the filled-in text that failed, and the
			// value falls back to 1.
			MythicLogger.error("Invalid numeric value '" + this.strValue + "' (parsed as '" + string + "')");
			return 1D;
		}
	}

	@Override
	public double get() {
		// Evaluates with an empty context, so any placeholder gets no caster, entity or meta.
		return this.get(PlaceholderContext.of());
	}

	@Override
	public double get(PlaceholderMeta meta) {
		return this.get(PlaceholderContext.builder().meta(meta).build());
	}

	@Override
	public double get(AbstractEntity entity) {
		return this.get(PlaceholderContext.builder().entity(entity).build());
	}

	@Override
	public double get(PlaceholderMeta meta, AbstractEntity entity) {
		return this.get(PlaceholderContext.builder().meta(meta).entity(entity).build());
	}

	public double get(PlaceholderMeta meta, AbstractItemStack item) {
		return this.get(PlaceholderContext.builder().meta(meta).item(item).build());
	}

	@Override
	public double get(SkillCaster caster) {
		return this.get(PlaceholderContext.builder().caster(caster).build());
	}

	public double get(MythicSpawner spawner) {
		return this.get(PlaceholderContext.builder().spawner(spawner).build());
	}

	@Override
	public double get(PlaceholderContext context) {
		// Trimmed first, so the "=" check sees the first non-blank character.
		return this.evaluate(this.parse(context).trim(), null);
	}

	public double get(PlaceholderMeta meta, Map<String, Double> extraVariables) {
		return this.get(PlaceholderContext.builder().meta(meta).build(), extraVariables);
	}

	public double get(AbstractEntity entity, Map<String, Double> extraVariables) {
		return this.get(PlaceholderContext.builder().entity(entity).build(), extraVariables);
	}

	public double get(PlaceholderMeta meta, AbstractEntity entity, Map<String, Double> extraVariables) {
		return this.get(PlaceholderContext.builder().meta(meta).entity(entity).build(), extraVariables);
	}

	public double get(SkillCaster caster, Map<String, Double> extraVariables) {
		return this.get(PlaceholderContext.builder().caster(caster).build(), extraVariables);
	}

	public double get(PlaceholderContext context, Map<String, Double> extraVariables) {
		return this.evaluate(this.parse(context).trim(), extraVariables);
	}

	@Override
	public boolean isStaticallyEqualTo(double value) {
		// Only a parser with no placeholder tokens can match. Its value is evaluated, so "=1+1"
		// counts as equal to 2.
		return this.isStatic() && this.get() == value;
	}
}
