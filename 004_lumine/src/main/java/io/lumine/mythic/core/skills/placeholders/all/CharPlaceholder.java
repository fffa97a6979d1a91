/*
 * Turns a hexadecimal code, optionally written with a leading backslash and/or "u", into a
 * one-character string. The code comes from the first extra argument or a keyword, and null is
 * returned when none is given.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "char", usedPlaceholderArguments = -1)
public class CharPlaceholder extends GenericPlaceholder<String> implements StringPlaceholder
{
	/**
	 * Read from extra argument 0, or from the "character", "char" or "c" keyword.
	 */
	final ResolvedPlaceholderSegment<PlaceholderString> character = getPlaceholderString(0, SegmentSource.EXTRA_ARGS, "character", "char", "c");

	public CharPlaceholder(@NotNull GenericPlaceholderArguments arguments) {
		super(arguments);

		initializeMetaKeywords();
	}

	@Override @Nullable
	public String applyWithMetaKeywords(PlaceholderContext placeholderContext)
	{
		String code = this.character.get(placeholderContext, PlaceholderString::get);

		if (code == null)
			return null;

		if (code.startsWith("\\"))
			code = code.substring(1);

		if (code.startsWith("u"))
			code = code.substring(1);

		// parseInt with radix 16 throws NumberFormatException on text that is not hexadecimal, and
		// nothing here catches it.
		int codePoint = Integer.parseInt(code, 16);
		return Character.toString((char) codePoint);
	}
}
