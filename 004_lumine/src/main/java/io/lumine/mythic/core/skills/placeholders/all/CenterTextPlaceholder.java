/*
 * Centers a line of text within a configured pixel width by delegating to
 * MythicUtil.getCenteredText. The text, width and bold flag are placeholders resolved on each
 * call. The four padding characters are read once from config in the constructor.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.MythicUtil;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "centertext", version = "5.10.1")
public class CenterTextPlaceholder extends GenericPlaceholder<String> implements StringPlaceholder
{
	/**
	 * Four padding characters handed to the centering routine. They start as spaces and are
	 * overwritten from config.
	 */
	private List<Character> singlePixels = new ArrayList<>(List.of(' ', ' ', ' ', ' '));
	private PlaceholderString value;
	private PlaceholderInt pixelWidth;
	private PlaceholderBoolean bold;

	public CenterTextPlaceholder(GenericPlaceholderArguments metaContext) {
		super(metaContext);

		// A missing config leaves value, pixelWidth and bold unset, and singlePixels keeps its
		// four default spaces.
		if (metaContext.config == null)
			return;

		this.value = metaContext.config.getPlaceholderString(new String[]
		{ "value", "v", "text", "line" }, "");

		this.pixelWidth = metaContext.config.getPlaceholderInteger(new String[]
		{ "pixelwidth", "width", "w", "pw" }, 100);

		String singlePixelsString = metaContext.config.getString(new String[]
		{ "singlepixelunicodes", "spus", "spu", "singleunicodes" }, " , , , ");

		this.bold = metaContext.config.getPlaceholderBoolean(new String[]
		{ "bold", "b" }, false);

		// The string is split on commas, and slots beyond the parsed entries fall back to a space.
		// Only the first character of each entry is kept, so "ab,c" gives a, c, space and space.
		String[] singlePixelArray = singlePixelsString.split(",");
		for (int i = 0; i < 4; i++)
		{
			String unicode = i < singlePixelArray.length ? singlePixelArray[i] : " ";
			singlePixels.set(i, unicode.charAt(0));
		}
	}

	@Override @Nullable
	public String applyWithMetaKeywords(PlaceholderContext placeholderContext)
	{
		String line = this.value.get(placeholderContext);
		// The resolved width and bold flag go straight to MythicUtil, which does the actual
		// centering with the padding characters.
		return MythicUtil.getCenteredText(line, this.pixelWidth.get(placeholderContext), this.bold.get(placeholderContext), this.singlePixels);
	}
}
