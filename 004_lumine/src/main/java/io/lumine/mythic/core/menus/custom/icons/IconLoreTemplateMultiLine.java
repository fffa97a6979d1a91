package io.lumine.mythic.core.menus.custom.icons;

import io.lumine.mythic.core.menus.custom.CustomMenuContext;

import java.util.List;

/**
 * Line which represents list of lines.
 */
public interface IconLoreTemplateMultiLine extends IconLoreTemplateLine {
	
	/**
	 * List of lines which will be added to menu.
	 * @param context context
	 * @return lines
	 */
	List<String> getLine(CustomMenuContext context);
	
}
