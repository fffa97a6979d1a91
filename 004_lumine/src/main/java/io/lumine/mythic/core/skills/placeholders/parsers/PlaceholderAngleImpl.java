/*
 * Turns placeholder text into an Angle. The factory of picks the lightest form: RandomAngle for
 * range syntax, StaticAngle for a plain angle, or this dynamic parser only when
 * MythicBukkit.isVolatile() is true. handleParsing strips a trailing unit suffix. It then
 * evaluates the rest as an exp4j expression with the shared operators and functions, or parses it
 * as a double. Failures are logged and give a zero angle instead of throwing.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.placeholders.PlaceholderAngle;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.numbers.Angle;
import io.lumine.mythic.bukkit.utils.numbers.AngleUnit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderParser;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import java.util.regex.Pattern;

import net.objecthunter.exp4j.ExpressionBuilder;

public class PlaceholderAngleImpl extends GenericPlaceholderParser<Angle> implements PlaceholderAngle {

	private static final Pattern FIRST_UNIT = Pattern.compile("(-?\\d+(?:\\.\\d+)?)([a-zA-Z°]+)");
	private static final Pattern NUMBER_LITERAL = Pattern.compile("(?<![\\w.])(-?\\d+(?:\\.\\d+)?)(?![\\w.])");

	/**
	 * This unit applies when no suffix matches, and the no-argument constructor leaves it at
	 * degrees.
	 */
	private AngleUnit defaultUnit = AngleUnit.DEGREES;

	public PlaceholderAngleImpl() {
		super("");
	}

	public PlaceholderAngleImpl(String string, AngleUnit defaultUnit) {
		super(string);
		this.defaultUnit = defaultUnit;
		// Text that starts with "=" or contains both parentheses, such as "(30+15)", is evaluated
		// as math, while anything else must parse as a plain double.
		if (string != null && (
				string.startsWith("=")
						|| (string.contains("(") && string.contains(")"))
		)) {
			doMath = true;
		}
	}

	@Override
	public Angle get(PlaceholderMeta meta) {
		// A null meta is passed on with a null trigger rather than dereferenced.
		return get(meta, meta == null ? null : meta.getTrigger());
	}

	@Override
	public Angle get(AbstractEntity origin) {
		return get(null, origin);
	}

	@Override
	protected Angle handleParsing(String string) {
		// Blank input is logged and gives zero in the default unit.
		if (string == null || string.isBlank()) {
			MythicLogger.error("Empty angle string: " + strValue);
			return new Angle(0.0, defaultUnit);
		}

		String expression = string.trim();
		AngleUnit resolvedUnit = this.defaultUnit;

		// Determine the suffix/unit after the main value
		outer:
		for (AngleUnit unit : AngleUnit.values()) {
			for (String suffix : unit.suffixes()) {
				if (expression.toLowerCase().endsWith(suffix.toLowerCase())) {
					resolvedUnit = unit;
					expression = expression.substring(0, expression.length() - suffix.length()).trim();
					break outer;
				}
			}
		}

		double value;
		try {
			if (doMath) {
				ExpressionBuilder builder = new ExpressionBuilder(expression)
						.operator(Operators.operators)
						.functions(Functions.functions);

				value = builder.build().evaluate();
			} else {
				value = Double.parseDouble(expression);
			}
		} catch (final Exception ex) {
			MythicLogger.error("Invalid angle expression: " + strValue);
			MythicLogger.handleMinorError(ex);
			return new Angle(0.0, resolvedUnit);
		}

		return new Angle(value, resolvedUnit);
	}

	@Override
	public Angle get(SkillCaster caster) {
		// Wraps the caster and its entity into meta so it goes through the meta-based path.
		return this.get(new GenericPlaceholderMeta(caster, caster.getEntity()));
	}

	@Override
	public String toString() {
		return this.strValue;
	}

	public static PlaceholderAngleImpl of(String string, AngleUnit defaultUnit) {
		try {
			if (string == null) return null;
			// Range syntax is checked before plain-angle syntax, so a range string becomes a
			// RandomAngle.
			if(io.lumine.mythic.bukkit.utils.numbers.RandomAngle.matchesRange(string)) {
				return new RandomAngle(string, defaultUnit);
			}
			else if(Angle.isAngle(string)) {
				return new StaticAngle(string, defaultUnit);
			} else if (!MythicBukkit.isVolatile()) {
				MythicLogger.error("Failed to parse Placeholder '" + string + "': Math and variables in numeric values require premium! Consider getting MythicMobs Premium at www.plugin-store.example");
				return new StaticAngle("0", AngleUnit.DEGREES);
			} else {
				return new PlaceholderAngleImpl(string, defaultUnit);
			}
		} catch (Exception ex) {
			MythicLogger.error("Failed to parse Placeholder '" + string + "': invalid syntax.");
		}

		// Reached only when one of the checks or constructors above threw.
		return new StaticAngle("0", AngleUnit.DEGREES);
	}

	@Override
	public boolean isStaticallyEqualTo(Angle other) {
		// True only if this angle is static and its evaluated value equals other.
		if (this.isStatic() && this.get().equals(other)) return true;
		return false;
	}
}
