/*
 * A string property whose configured text is colour-converted when computed, and whose map-taking
 * get overloads substitute {label} tokens from a caller map. Reading goes through StringProp, and
 * replaceTokens works on the result.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class LangProp extends StringProp {

	/**
	 * Set to the empty string when the constructor gets no default.
	 */
	private final String defaultValue;

	public LangProp(LuminePlugin plugin, Object scope, String node) {
		super(plugin, scope, node);
		this.defaultValue = "";
	}

	public LangProp(LuminePlugin plugin, Object scope, String node, String defaultValue) {
		super(plugin, scope, node, defaultValue);
		this.defaultValue = defaultValue;
	}

	public String get(Map<String, Object> replacements) {
		return replaceTokens(super.get(), replacements);
	}

	/**
	 * Resolves the holder to its property node, then delegates to the String overload.
	 */
	public String get(PropertyHolder holder, Map<String, Object> replacements) {
		return get(holder.getPropertyNode(), replacements);
	}

	public String get(String holder, Map<String, Object> replacements) {
		return replaceTokens(super.get(holder), replacements);
	}

	@Override
	protected String compute(ConfigurationSection section, String node) {
		// Compute our prop normally
		String normal = super.compute(section, node);
		// Conversion happens on what StringProp computes, so the get overloads substitute tokens
		// into text that has already been converted.
		return Text.colorizeLegacy(Text.colorize(normal));
	}

	/**
	 * Scans once from left to right. A label is the text between a '{' and the next '}', so a
	 * second '{' before that '}' becomes part of the label. Labels missing from the map, or mapped
	 * to null, stay as written, and inserted text is not rescanned. src must be non-null, and so
	 * must replacements once both braces occur.
	 */
	protected static String replaceTokens(String src, Map<String, Object> replacements) {
		// Skips the copy when either brace is absent.
		if (src.indexOf('{') == -1 || src.indexOf('}') == -1) {
			return src;
		}

		StringBuilder builder = new StringBuilder(src);
		int openIx = -1;

		for (int i = 0; i < builder.length(); i++) {
			if (openIx == -1) {
				if (builder.charAt(i) == '{')
					openIx = i;
				continue;
			}

			if (builder.charAt(i) != '}')
				continue;
			int closeIx = i;
			String label = builder.substring(openIx + 1, closeIx);
			Object object = replacements.get(label);
			if (object != null) {
				String replacement = replacements.get(label).toString();
				builder.replace(openIx, closeIx + 1, replacement);
				// Moves i to the last inserted character. With "Hi {name}!" and name=Bob the
				// braces sit at 3 and 8, so diff is 3-6=-3 and i becomes 5; the loop then resumes
				// at '!' in "Hi Bob!".
				int lengthDiff = replacement.length() - ((closeIx + 1) - openIx);
				i += lengthDiff;
			}

			// Reset after every closing brace, matched or not, so the next '{' starts a new label.
			openIx = -1;
		}

		return builder.toString();
	}


}
