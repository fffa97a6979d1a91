/*
 * Adds text, opacity, layout and background to the shared display settings for text display
 * entities. The constructor reads everything once from the full config and parses the background
 * color in the same two formats as the glow override. applyProperties applies the base settings,
 * then writes these values only to TextDisplay entities.
 */
package io.lumine.mythic.bukkit.entities.properties.display;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;

import org.bukkit.Color;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;

public class TextDisplayProperty extends DisplayProperty {

	private PlaceholderString text;
	private byte opacity;
	private boolean defaultBackground;
	private boolean shadowed;
	private boolean seeThrough;
	private int lineWidth;
	private TextDisplay.TextAlignment alignment;
	private Color backgroundColor;

	public TextDisplayProperty(MythicConfig config) {
		super(config);
		this.text = config.getPlaceholderString("DisplayOptions.Text", "Give This Poor Dude A Text To Display");
		// The cast keeps the low eight bits, so the default 255 is stored as byte -1, which is 255
		// as an unsigned byte.
		this.opacity = (byte) config.getInt("DisplayOptions.Opacity", 255);
		this.defaultBackground = config.getBoolean("DisplayOptions.DefaultBackground", false);
		this.alignment = config.getEnum("DisplayOptions.Alignment", TextDisplay.TextAlignment.class, TextDisplay.TextAlignment.CENTER);
		this.lineWidth = config.getInt("DisplayOptions.LineWidth", 200);
		this.shadowed = config.getBoolean("DisplayOptions.Shadowed", false);
		this.seeThrough = config.getBoolean("DisplayOptions.SeeThrough", false);

		String colorStr = config.getString("DisplayOptions.BackgroundColor", "1073741824"); // 1073741824 = 0x40000000 (alpha 64, black)
		// Accepts 'a,r,g,b' with alpha first or a single packed ARGB integer. Any parse or range
		// error gives fully transparent black and a logged error.
		if (colorStr.contains(",")) {
			try {
				String[] splitStr = colorStr.split(",");
				int a = Integer.parseInt(splitStr[0]);
				int r = Integer.parseInt(splitStr[1]);
				int g = Integer.parseInt(splitStr[2]);
				int b = Integer.parseInt(splitStr[3]);
				this.backgroundColor = Color.fromARGB(a, r, g, b);
			} catch (Throwable ex) {
				this.backgroundColor = Color.fromARGB(0);
				MythicLogger.errorGenericConfig(config, "Invalid BackgroundColor (must be in 'a,r,g,b'): " + colorStr);
			}
		} else {
			try {
				int a = Integer.parseInt(colorStr);
				this.backgroundColor = Color.fromARGB(a);
			} catch (NumberFormatException ex) {
				this.backgroundColor = Color.fromARGB(0);
				MythicLogger.errorGenericConfig(config, "Invalid BackgroundColor (must be an integer): " + colorStr);
			}
		}

	}

	@Override
	public Entity applyProperties(Entity entity) {
		entity = super.applyProperties(entity);

		if (entity instanceof TextDisplay textDisplay) {
			// On Paper the text is parsed by Text.parse into a component; elsewhere the raw
			// resolved string is set. Either way the placeholder is resolved on each call.
			if (ServerVersion.isPaper()) {
				textDisplay.text(Text.parse(text.get()));
			} else {
				textDisplay.setText(text.get());
			}
			textDisplay.setTextOpacity(opacity);
			textDisplay.setDefaultBackground(defaultBackground);
			textDisplay.setAlignment(alignment);
			textDisplay.setLineWidth(lineWidth);
			textDisplay.setShadowed(shadowed);
			textDisplay.setSeeThrough(seeThrough);
			textDisplay.setBackgroundColor(backgroundColor);

		}

		return entity;
	}
}
