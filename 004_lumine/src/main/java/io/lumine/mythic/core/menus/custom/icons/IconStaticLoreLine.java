/*
 * Wraps fixed text as a line that is always shown, with placeholders resolved against the menu
 * context each time it renders.
 */
package io.lumine.mythic.core.menus.custom.icons;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;

/**
 * Simple lore line displaying provided string.
 */
public class IconStaticLoreLine implements IconLoreTemplateSingleLine {
	
	private final PlaceholderString line;
	
	public IconStaticLoreLine(String line) {
		// The text is converted once here, and getLine only resolves it for each context.
		this.line = PlaceholderString.of(line);
	}

	@Override
	public boolean isApplicable(CustomMenuContext context) {
		return true;
	}

	@Override
	public String getLine(CustomMenuContext context) {
		return line.get(context);
	}

}
