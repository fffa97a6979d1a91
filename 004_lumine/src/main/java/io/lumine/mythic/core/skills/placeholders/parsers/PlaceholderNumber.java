/*
 * Shared base for numeric placeholders. The constructor marks text for math when it starts with
 * '=' or contains both parentheses. handleParsing then evaluates that text with exp4j, using the
 * project's own operators and functions. Subclasses supply the conversions from the resulting
 * double or from plain text.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.skills.placeholders.IGenericPlaceholder;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderParser;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import net.objecthunter.exp4j.ExpressionBuilder;

import java.util.Objects;

public abstract class PlaceholderNumber<T> extends GenericPlaceholderParser<T> implements IGenericPlaceholder<T>
{
	public PlaceholderNumber(String string)
	{
		super(string);
		// For example, '=5' and 'max(1,2)' set doMath, while '5' and '(3' do not.
		if (string != null && (string.startsWith("=") || (string.contains("(") && string.contains(")"))))
		{
			this.doMath = true;
		}
	}

	protected abstract T convertNumberToSelfType(double number);
	protected abstract T convertStringToSelfType(String string);
	protected abstract T getDefaultValue();

	@Override
	protected T handleParsing(String string)
	{
		if (doMath)
		{
			try
			{
				return convertNumberToSelfType(new ExpressionBuilder(string)
						.operator(Operators.operators)
						.functions(Functions.functions)
						.build()
						.evaluate());

			} catch (Exception ex)
			{
				// A failed evaluation is logged and falls through to convertStringToSelfType on
				// the same text, which may throw in turn.
				MythicLogger.error("Invalid math operation on PlaceholderInt: " + strValue);
				ex.printStackTrace();
			}
		}

		return convertStringToSelfType(string);
	}

	@Override
	public String toString() {
		return this.strValue;
	}

	/**
	 * Resolves with a no-argument context and compares the result with the int converted to the
	 * subclass type, so 3 becomes 3L for longs.
	 */
	public boolean isStaticallyEqualTo(int value)
	{
		return this.isStatic() && Objects.equals(this.get(PlaceholderContext.of()), this.convertNumberToSelfType(value));
	}
}
