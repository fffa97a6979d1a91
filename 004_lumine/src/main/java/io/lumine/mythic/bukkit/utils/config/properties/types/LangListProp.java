/*
 * Reads a list of text lines at a node, colorizing each with Text.colorize and then
 * Text.colorizeLegacy. The get overloads that take a replacement map fetch that list through the
 * inherited get. They then run LangProp.replaceTokens over each line in place before returning it.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;

public class LangListProp extends PropertyType<List<String>> {

	public LangListProp(LuminePlugin plugin, Object file, String node) {
		super(plugin, file, node);
	}

	public List<String> get(Map<String, Object> replacements) {
		List<String> list = super.get();
		// The list from super.get is changed in place through its iterator, so it must support
		// set.
		ListIterator<String> it = list.listIterator();
		while (it.hasNext()) {
			it.set(LangProp.replaceTokens(it.next(), replacements));
		}
		return list;
	}

	public List<String> get(PropertyHolder holder, Map<String, Object> replacements) {
		// Resolves the holder to its property node and hands off to the String overload.
		return get(holder.getPropertyNode(), replacements);
	}

	public List<String> get(String holder, Map<String, Object> replacements) {
		List<String> list = super.get(holder);
		ListIterator<String> it = list.listIterator();
		while (it.hasNext()) {
			it.set(LangProp.replaceTokens(it.next(), replacements));
		}
		return list;
	}

	@Override
	protected List<String> compute(ConfigurationSection section, String node) {
		// section is used directly here, so callers pass a non-null section.
		return section.getStringList(node).stream().map(line -> Text.colorizeLegacy(Text.colorize(line))).collect(Collectors.toList());
	}

	@Override
	protected List<String> getDefaultValue() {
		return Collections.emptyList();
	}

}
