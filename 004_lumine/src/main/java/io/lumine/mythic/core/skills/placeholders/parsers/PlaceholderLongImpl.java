/*
 * Builds long-valued placeholders from config text. The of factory picks a RandomLong for range
 * text, a StaticLong for a plain integer, or a full placeholder whose text the PlaceholderNumber
 * base may evaluate as math. Evaluated doubles are cast to long, and plain text is read with
 * Long.parseLong.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.skills.placeholders.PlaceholderLong;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.numbers.RandomInt;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Objects;

public class PlaceholderLongImpl extends PlaceholderNumber<Long> implements PlaceholderLong
{
	PlaceholderLongImpl(String data)
	{
		super(data);
	}

	public static PlaceholderLongImpl of(String str)
	{
		try
		{
			if (str == null) return null;
			// This check runs before the integer regex, so any text RandomInt accepts as a range
			// becomes a RandomLong.
			if (RandomInt.matchesRange(str)) return new RandomLong(str);
			if (str.matches("-?\\d+")) return new StaticLong(str);
			// Other text needs expression parsing. When isVolatile() is false, the text is logged
			// and a constant 1 is used instead.
			if (!MythicBukkit.isVolatile())
			{
				MythicLogger.error("Failed to parse Placeholder '" + str + "': Math and variables in numeric values require premium! Consider getting MythicMobs Premium at www.mythiccraft.io");
				return new StaticLong("1");
			}
			return new PlaceholderLongImpl(str);

		} catch (Exception ex)
		{
			// Any exception from the constructors also yields a constant 1, so only null input
			// returns null.
			ex.printStackTrace();
			MythicLogger.error("Failed to parse Placeholder '" + str + "': invalid syntax.");
			return new StaticLong("1");
		}
	}

	@Override
	public boolean isStaticallyEqualTo(Long value)
	{
		return isStatic() && Objects.equals(this.get(), value);
	}

	@Override
	protected Long convertNumberToSelfType(double number)
	{
		// The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
		return (long) number;
	}

	@Override
	protected Long convertStringToSelfType(String string)
	{
		return Long.parseLong(string);
	}

	@Override
	protected Long getDefaultValue()
	{
		return 1L;
	}
}
