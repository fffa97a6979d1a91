/*
 * Renders a text bar from a value and a maximum. The filled share is drawn with the progress
 * symbol after the progress prefix, and the rest with the remaining symbol after the remaining
 * prefix. The bar type from segment 0 decides whether the filled part grows with the value
 * (PROGRESS) or shrinks as the value rises (REVERSE). Every option is a placeholder that is
 * resolved again on each call, so the bar follows changing values.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "bar", version = "5.2", usedPlaceholderArguments = -1)
public class BarPlaceholder extends GenericPlaceholder<String> implements StringPlaceholder
{
	/**
	 * Resolved once when the instance is created. Segment 0 is upper-cased before valueOf, and the
	 * checker compares the upper-cased text with the enum names, so case does not matter. PROGRESS
	 * is the default handed to the resolver.
	 */
	private BarType barType = this.<BarType>getResolver()
			.segIndex(0)
			.segValueParser(s -> BarType.valueOf(s.toUpperCase()))
			.segValueChecker(s -> Arrays.stream(BarType.values()).anyMatch(b -> b.name().equals(s.toUpperCase())))
			.defaultValue(BarType.PROGRESS)
			.build()
			.get()
			.value();

	private final PlaceholderDouble value;
	private final PlaceholderDouble maxValue;
	private final PlaceholderInt length;
	private final PlaceholderString baseChar;
	private final PlaceholderString fillChar;
	private final PlaceholderString basePrefix;
	private final PlaceholderString fillPrefix;

	public BarPlaceholder(GenericPlaceholderArguments metaContext) {
		super(metaContext);

		// All bar options are read from the config, so it must be present.
		if (metaContext.config == null)
		{
			throw new NullPointerException("Config can't be null");
		}

		this.value = metaContext.config.getPlaceholderDouble(new String[]
		{ "value", "v" }, 0d);
		this.maxValue = metaContext.config.getPlaceholderDouble(new String[]
		{ "maxvalue", "mv", "max" }, 100d);
		this.length = metaContext.config.getPlaceholderInteger(new String[]
		{ "length", "len", "l" }, 100);
		this.baseChar = metaContext.config.getPlaceholderString(new String[]
		{ "remainingSymbol", "remaining", "r", "char", "c" }, "|");
		// The default for the progress symbol is derived from baseChar, which is why baseChar has
		// to be read first.
		this.fillChar = metaContext.config.getPlaceholderString(new String[]
		{ "progressSymbol", "progress", "p" }, baseChar.toString());
		this.basePrefix = metaContext.config.getPlaceholderString(new String[]
		{ "remainingPrefix", "rp" }, "<gray>");
		this.fillPrefix = metaContext.config.getPlaceholderString(new String[]
		{ "progressPrefix", "pp" }, "<green>");
		initializeMetaKeywords();
	}

	@Override @Nullable
	public String applyWithMetaKeywords(PlaceholderContext placeholderContext)
	{
		switch (barType)
		{
			case PROGRESS:
				return getProgressBar(placeholderContext);
			case REVERSE:
				return getReverseBar(placeholderContext);
			default:
				return getProgressBar(placeholderContext);
		}
	}

	private enum BarType
	{
		PROGRESS,
		REVERSE
	}

	private String getProgressBar(PlaceholderContext placeholderContext)
	{
		double value = this.value.get(placeholderContext);
		double maxValue = this.maxValue.get(placeholderContext);
		// When maxValue is zero, percent becomes NaN or infinite. The int cast below turns NaN
		// into 0 and positive infinity into Integer.MAX_VALUE, and Math.min then caps that at
		// length.
		double percent = value / maxValue;

		int length = this.length.get(placeholderContext);
		// gray is the number of progress symbols, and floor plus min keep it at most length. For
		// example, value 25, max 100 and length 10 give floor(2.5) = 2 filled and 8 remaining,
		// while value 150 gives 10 and 0.
		int gray = Math.min(length, (int) Math.floor(percent * length));
		int rest = length - gray;

		String baseChar = this.baseChar.get(placeholderContext);
		String fillChar = this.fillChar.get(placeholderContext);

		StringBuilder line = new StringBuilder();
		line.append(fillPrefix.get(placeholderContext));
		// Math.max keeps both counts at zero or above, because String.repeat throws on a negative
		// count. That happens when value is negative.
		line.append(String.valueOf(fillChar).repeat(Math.max(0, gray)));
		line.append(basePrefix.get(placeholderContext));
		line.append(String.valueOf(baseChar).repeat(Math.max(0, rest)));

		return line.toString();
	}

	private String getReverseBar(PlaceholderContext placeholderContext)
	{
		double value = this.value.get(placeholderContext);
		double maxValue = this.maxValue.get(placeholderContext);
		double percent = value / maxValue;

		int length = this.length.get(placeholderContext);
		// The roles are swapped here: the floored share becomes the remaining count and the
		// difference is drawn as progress. With value 25, max 100 and length 10, that gives 8
		// progress symbols followed by 2 remaining ones.
		int rest = Math.min(length, (int) Math.floor(percent * length));
		int gray = length - rest;

		String baseChar = this.baseChar.get(placeholderContext);
		String fillChar = this.fillChar.get(placeholderContext);

		StringBuilder line = new StringBuilder();
		// The output order is the same as in the forward bar: progress prefix and symbols first,
		// then remaining prefix and symbols.
		line.append(fillPrefix.get(placeholderContext));
		line.append(String.valueOf(fillChar).repeat(Math.max(0, gray)));
		line.append(basePrefix.get(placeholderContext));
		line.append(String.valueOf(baseChar).repeat(Math.max(0, rest)));

		return line.toString();
	}
}
