/*
 * Parses comma-separated 'x,y,z' text into an AbstractVector. Each part is read as a double, or
 * evaluated as an exp4j expression when the text starts with '=' or contains both parentheses. The
 * of factory turns math off when MythicBukkit.isVolatile() is false, so such text then goes
 * through plain double parsing.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.skills.placeholders.PlaceholderVector;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderParser;
import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import net.objecthunter.exp4j.ExpressionBuilder;

public final class PlaceholderVectorImpl extends GenericPlaceholderParser<AbstractVector> implements PlaceholderVector
{
	public PlaceholderVectorImpl(String string)
	{
		super(string);
		// Uses the same math detection as PlaceholderNumber, so '1,2,3' stays plain and
		// 'sin(1),0,0' enables math.
		if (string != null && (string.startsWith("=") || (string.contains("(") && string.contains(")"))))
		{
			this.doMath = true;
		}
	}

	@Override
	public boolean isStaticallyEqualTo(AbstractVector value)
	{
		// Non-static placeholders never compare equal.
		return isStatic() && this.get().equals(value);
	}

	@Override
	protected AbstractVector handleParsing(String string)
	{
		try
		{
			// The text is split on every comma. Only the first three parts are used, and fewer
			// than three parts throws ArrayIndexOutOfBoundsException, which is caught below.
			String[] split = string.split(",");
			double dx;
			double dy;
			double dz;
			if (doMath)
			{
				dx = new ExpressionBuilder(split[0])
						.operator(Operators.operators)
						.functions(Functions.functions)
						.build()
						.evaluate();

				dy = new ExpressionBuilder(split[1])
						.operator(Operators.operators)
						.functions(Functions.functions)
						.build()
						.evaluate();

				dz = new ExpressionBuilder(split[2])
						.operator(Operators.operators)
						.functions(Functions.functions)
						.build()
						.evaluate();
			} else
			{
				dx = Double.parseDouble(split[0]);
				dy = Double.parseDouble(split[1]);
				dz = Double.parseDouble(split[2]);
			}
			return new AbstractVector(dx, dy, dz);

		} catch (Exception | Error ex)
		{
			// Any Exception or Error, such as a bad number or too few parts, is logged with both
			// the original and the resolved text, and the method returns null.
			MythicLogger.error(this.strValue + " is not a valid vector. Was parsed as '" + string + "'.");
			MythicLogger.handleMinorError(ex);
		}
		return null;
	}

	public static PlaceholderVectorImpl of(String input)
	{
		if (input == null) return null;

		final PlaceholderVectorImpl newPlaceholder = new PlaceholderVectorImpl(input);
		// This check comes after construction because the constructor sets doMath. Clearing the
		// flag keeps the placeholder, but its parts are then read as plain doubles, so expression
		// text fails and is logged.
		if (newPlaceholder.isDoMath() && !MythicBukkit.isVolatile())
		{
			MythicLogger.error("Math and variables in numeric values require premium! Consider getting MythicMobs Premium at www.mythiccraft.io");
			newPlaceholder.setDoMath(false);
		}

		return newPlaceholder;
	}
}
