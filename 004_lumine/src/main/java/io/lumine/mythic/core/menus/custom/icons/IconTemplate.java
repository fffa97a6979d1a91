/*
 * Holds an icon's display name and lore template read from config, and writes both onto an icon
 * builder in apply.
 */
package io.lumine.mythic.core.menus.custom.icons;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;

import java.util.List;

import lombok.Data;

@Data
public class IconTemplate {
	
	private PlaceholderString display;
	private IconLoreTemplate tooltip;
	
	public IconTemplate(MythicConfig config, IconLoreParser parser) {
		this.display = config.getPlaceholderString("Display");
		List<String> tooltip = config.getStringList("Lore");
		// A missing or empty "Lore" list still gives a template, just one with no sections.
		this.tooltip = new IconLoreTemplate(parser, tooltip);
	}
	
	public IconBuilder<CustomMenuContext> apply(CustomMenuContext context, IconBuilder<CustomMenuContext> icon) {
		// Each part is written only when set, so a null display leaves the builder's name
		// unchanged.
		if (display != null) icon.name(display.get(context));
		if (tooltip != null) tooltip.apply(context, icon);
		return icon;
	}

}
