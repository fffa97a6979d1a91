/*
 * Resolves a placeholder string into an Angle. The factory of sends ranges, plain angle literals
 * and, when premium is not active, everything else to fixed results. Only the remaining strings
 * build this parser. At resolve time, handleParsing strips a trailing unit suffix, then either
 * evaluates the rest as a math expression or parses it as a double. The unit falls back to the
 * constructor's default unit.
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
import io.lumine.mythic.core.utils.math.MathExpressions;

import java.util.regex.Pattern;

public class PlaceholderAngleImpl extends GenericPlaceholderParser<Angle> implements PlaceholderAngle {
	/**
	 * Memoises evaluation of expressions that have no variables. The memo belongs to this
	 * instance.
	 */
	private final MathExpressions.NoVarMemo mathMemo = new MathExpressions.NoVarMemo();
	private static final Pattern FIRST_UNIT = Pattern.compile("(-?\\d+(?:\\.\\d+)?)([a-zA-Z°]+)");
	private static final Pattern NUMBER_LITERAL = Pattern.compile("(?<![\\w.])(-?\\d+(?:\\.\\d+)?)(?![\\w.])");
	/**
	 * Used when no suffix matches. It also sets the unit of the zero result for blank input.
	 */
	private AngleUnit defaultUnit = AngleUnit.DEGREES;

	public PlaceholderAngleImpl() {
		super("");
	}

	public PlaceholderAngleImpl(String s, AngleUnit defaultUnit) {
		super(s);
		this.defaultUnit = defaultUnit;

		// Math mode turns on for a leading "=" or for any string that contains both parentheses.
		if (s != null && (s.startsWith("=") || (s.contains("(") && s.contains(")"))))
			this.doMath = true;
	}

	@Override
	public Angle get(PlaceholderMeta meta) {
		// A null meta is passed on with a null trigger instead of failing.
		return get(meta, (meta == null) ? null : meta.getTrigger());
	}

	@Override
	public Angle get(AbstractEntity e) {
		return get(null, e);
	}

	@Override
	protected Angle handleParsing(String s) {
		// Blank input logs an error and yields a zero angle in the default unit.
		if (s == null || s.isBlank()) {
			MythicLogger.error("Empty angle string: " + strValue);
			return new Angle(0, defaultUnit);
		}

		String trimmed = s.trim();
		AngleUnit unit = defaultUnit;
		// strip the first known suffix, pick up unit, else fallback → default
		outer:
		for (AngleUnit u : AngleUnit.values()) {
			for (String suf : u.suffixes()) {
				if (trimmed.toLowerCase().endsWith(suf.toLowerCase())) {
					unit = u;
					trimmed = trimmed.substring(0, trimmed.length() - suf.length()).trim();
					break outer;
				}
			}
		}
		double numeric;
		try {
			numeric = doMath ? mathMemo.evaluate(trimmed) : Double.parseDouble(trimmed);
		} catch (Exception ex) {
			MythicLogger.error("Invalid angle expression: " + strValue);
			MythicLogger.handleMinorError(ex);
			// On failure the unit found from the suffix is kept, not the default unit.
			return new Angle(0, unit);
		}
		return new Angle(numeric, unit);
	}

	/**
	 * Resolves the angle for the given caster.
	 *
	 * @param caster the caster for this value
	 * @return an Angle object
	 */
	@Override
	public Angle get(final SkillCaster caster) {
		// Wraps the caster and its entity in a meta so that the meta-based path resolves the
		// value.
		final PlaceholderMeta meta = new GenericPlaceholderMeta(caster, caster.getEntity());
		return get(meta);
	}

	@Override
	public String toString() {
		return strValue;
	}

	public static PlaceholderAngleImpl of(String s, AngleUnit defaultUnit) {
		try {
			if (s == null)
				return null;
			// The order matters: range syntax is tried before a single literal. Both failure paths
			// return zero in degrees, whatever the default unit.
			if (io.lumine.mythic.bukkit.utils.numbers.RandomAngle.matchesRange(s))
			    return new RandomAngle(s, defaultUnit);
			if (Angle.isAngle(s))
				return new StaticAngle(s, defaultUnit);
			if (!MythicBukkit.isVolatile()) {
				MythicLogger.error("Failed to parse Placeholder '" + s + "': Math and variables in numeric values require premium! Consider getting MythicMobs Premium at www.mythiccraft.io");
				return new StaticAngle("0", AngleUnit.DEGREES);
			}
			return new PlaceholderAngleImpl(s, defaultUnit);
		} catch (Exception e) {
			MythicLogger.error("Failed to parse Placeholder '" + s + "': invalid syntax.");
			return new StaticAngle("0", AngleUnit.DEGREES);
		}
	}

	@Override
	public boolean isStaticallyEqualTo(Angle value) {
		// Non-static placeholders always compare unequal, even if they would currently resolve to
		// the value.
		if (this.isStatic()) {
			if (this.get().equals(value))
				return true;
			return false;
		}
		return false;
	}
}
