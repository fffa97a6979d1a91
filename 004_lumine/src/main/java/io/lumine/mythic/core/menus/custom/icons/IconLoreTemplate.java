/*
 * Builds an icon's lore from ordered sections and writes it onto an icon builder. A config "Lines"
 * list or a plain string list becomes one section, while a list of maps becomes one section per
 * map, with maps that have a "Filler" key flagged as filler. Rendering skips sections whose
 * conditions fail and lets fillers appear only as separators before later content.
 */
package io.lumine.mythic.core.menus.custom.icons;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

@Getter
public class IconLoreTemplate {

	private final IconLoreParser parser;
	private List<IconLoreSection> sections;
	
	public IconLoreTemplate(IconLoreParser parser, MythicConfig config) {
		sections = Lists.newArrayList();
		this.parser = parser;
		List<String> lines = config.getStringList("Lines");
		if (lines != null && !lines.isEmpty()) {
			sections.add(new IconLoreSection(this, lines));
		}
	}
	
	public IconLoreTemplate(IconLoreParser parser, List<?> list) {
		sections = Lists.newArrayList();
		this.parser = parser;
		// Null or empty input leaves no sections, so parseLore returns an empty list.
		if (list == null || list.isEmpty()) return;
		// The first element decides the form of the whole list: strings give one section, maps
		// give one section per map.
		if (list.get(0) instanceof String) {
			sections.add(new IconLoreSection(this, (List<String>) list));
		} else if (list.get(0) instanceof Map) {
			for (Object in : list) {
				Map<?, ?> inMap = (Map<?, ?>) in;
				IconLoreSection section = new IconLoreSection(this, inMap);
				if (inMap.containsKey("Filler")) section.setFiller(true);
				sections.add(section);
			}
		}
	}
	
	public IconBuilder<CustomMenuContext> apply(CustomMenuContext context, IconBuilder<CustomMenuContext> icon) {
		icon.lore(parseLore(context));
		return icon;
	}
	
	public List<String> parseLore(CustomMenuContext context) {
		List<String> lore = Lists.newArrayList();
		Collection<String> lastFiller = null;
		for (IconLoreSection section : sections) {
			// Example: sections Filler A, Line B (renders empty), Filler C, Line D give C then D.
			// A is replaced by C, and a filler with no non-empty section after it is never shown.
			if (section.hasConditions() && !checkConditions(section, context.getSkillMetadata())) continue;
			Collection<String> loreLine = section.parse(context);
			if (section.isFiller()) {
				lastFiller = loreLine;
			} else {
				if (!loreLine.isEmpty()) {
					if (lastFiller != null) {
						lore.addAll(lastFiller);
						lastFiller = null;
					}
					lore.addAll(loreLine);
				}
			}
		}
		return lore;
	}
	
	private boolean checkConditions(IconLoreSection section, PlaceholderMeta meta) {
		// Drop metadata is checked with evaluateDropper and skill metadata with evaluateCaster,
		// stopping at the first failing condition. Any other metadata passes.
		if (meta instanceof DropMetadata dropMetadata) {
			for (SkillCondition condition : section.getConditions()) {
				if (!condition.evaluateDropper(dropMetadata)) return false;
			}
		} else if (meta instanceof SkillMetadata skillMetadata) {
			for (SkillCondition condition : section.getConditions()) {
				if (!condition.evaluateCaster(skillMetadata)) return false;
			}
		}
		return true;
	}
	
	protected IconLoreTemplateLine parseLine(String line) {
		// Null or empty text becomes a static "<white>" line without the parser being asked.
		if (line == null || line.isEmpty()) return new IconStaticLoreLine("<white>");
		if (parser != null) {
			Optional<IconLoreTemplateLine> parsed = parser.parseLine(line);
			if (parsed.isPresent()) return parsed.get();
		}
		return new IconStaticLoreLine(line);
	}
	
	
}
