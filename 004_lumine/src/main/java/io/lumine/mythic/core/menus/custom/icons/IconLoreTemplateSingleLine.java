package io.lumine.mythic.core.menus.custom.icons;

import io.lumine.mythic.core.menus.custom.CustomMenuContext;

/**
 * Line which represents single line in menu.
 */
public interface IconLoreTemplateSingleLine extends IconLoreTemplateLine {

	/**
	 * String which will be added to menu
	 * @param context context
	 * @return line
	 */
	String getLine(CustomMenuContext context);
	
}
