package io.lumine.mythic.core.menus.custom.icons;

import java.util.Optional;

/**
 * This API lets you intercept lore lines and return custom {@link IconLoreTemplateLine}s instead. 
 */
public interface IconLoreParser {
	
	/**
	 * Tries to convert provided line into custom lore section. If not possible, returns {@link Optional#empty()}.
	 * @param line lore line
	 * @return constructed lore line
	 */
	Optional<IconLoreTemplateLine> parseLine(String line);

}
