/*
 * Resolves placeholder strings into Duration values in a default unit, which is seconds unless
 * another unit is given. Numeric evaluation comes from PlaceholderNumber. This class supplies how
 * a number or a string becomes a Duration, and what the zero fallback is.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.utils.numbers.Duration;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;

public class PlaceholderDurationImpl extends PlaceholderNumber< Duration > implements PlaceholderDuration {
	private final DurationUnit defaultUnit;

	public static PlaceholderDurationImpl of(String data) {
		return PlaceholderDurationImpl.of(data, DurationUnit.SECONDS);
	}
	/**
	 * Range syntax is checked first, then a plain duration literal. Anything else becomes a
	 * dynamic placeholder.
	 */
	public static PlaceholderDurationImpl of(String data, DurationUnit defaultUnit) {
		if (io.lumine.mythic.bukkit.utils.numbers.RandomDuration.matchesRange(data))
			return new RandomDuration(data, defaultUnit);
		if (Duration.isDuration(data))
			return new StaticDuration(data, defaultUnit);
		return new PlaceholderDurationImpl(data, defaultUnit);
	}

	public PlaceholderDurationImpl(String data) {
		this(data, DurationUnit.SECONDS);
	}

	/**
	 * A null source string with seconds as the unit serves subclasses that set their own value.
	 */
	protected PlaceholderDurationImpl() {
		super(null);
		this.defaultUnit = DurationUnit.SECONDS;
	}

	public PlaceholderDurationImpl(String data, DurationUnit defaultUnit) {
		super(data);
		// A null unit falls back to seconds, so the conversion methods always have a unit.
		this.defaultUnit = (defaultUnit == null) ? DurationUnit.SECONDS : defaultUnit;
	}

	@Override
	protected Duration convertNumberToSelfType(double number) {
		return new Duration(number, defaultUnit);
	}

	@Override
	protected Duration convertStringToSelfType(String stringVal) {
		try {
			// A string that cannot be parsed as a duration yields zero in the default unit instead
			// of throwing.
			return Duration.parse(stringVal, defaultUnit);
		} catch (IllegalArgumentException ex) {
			return this.getDefaultValue();
		}
	}

	@Override
	protected Duration getDefaultValue() {
		return new Duration(0, defaultUnit);
	}

	@Override
	public boolean isStaticallyEqualTo(Duration value) {
		return isStatic() && get().equals(value);
	}
}
