package io.lumine.mythic.core.menus.custom.icons;

import io.lumine.mythic.core.menus.custom.CustomMenuContext;

/**
 * A line of an {@link IconLoreSection}. 
 */
public interface IconLoreTemplateLine {
	
	/**
	 * True if line should be displayed, false if it should be skipped.
	 * @param context context
	 * @return true if line should be displayed, false otherwise.
	 */
	boolean isApplicable(CustomMenuContext context);
	
}
