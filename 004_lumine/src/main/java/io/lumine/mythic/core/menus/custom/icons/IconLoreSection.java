/*
 * Turns lore text into an ordered list of template lines and later renders them for one menu
 * context. Each input string goes through the owning IconLoreTemplate's parseLine, which returns
 * either a custom line from its parser or a static line. A section built from a map can also hold
 * skill conditions, which the template checks before it calls parse.
 */
package io.lumine.mythic.core.menus.custom.icons;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythic.core.skills.SkillCondition;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class IconLoreSection {

	@Getter
	private IconLoreTemplate template;
	@Getter
	private Collection<SkillCondition> conditions;
	private Collection<IconLoreTemplateLine> lines;
	@Getter
	@Setter
	private boolean filler;
	
	public IconLoreSection(IconLoreTemplate template, List<String> input) {
		this.lines = Lists.newArrayList();
		// The template must be set before any parseLine call, because parseLine reaches the parser
		// through getTemplate().
		this.template = template;
		this.filler = false;
		for (String line : input) {
			parseLine(line);
		}
	}
	
	public IconLoreSection(IconLoreTemplate template, Map<?, ?> in) {
		this.lines = Lists.newArrayList();
		this.template = template;
		// When this key is absent, conditions stays null, and hasConditions treats that as having
		// no conditions.
		if (in.containsKey("Conditions")) {
			conditions = Lists.newArrayList();
			List<String> conditions = (List<String>) in.get("Conditions");
			for (String line : conditions) {
				SkillCondition condition = MythicBukkit.inst().getSkillManager().getCondition(line);
				this.conditions.add(condition);
			}
		}
		Object line;
		// "Line" wins when both keys are present, and with neither key the section has no lines.
		// The filler flag is set by the template after construction.
		if (in.containsKey("Line")) {
			line = in.get("Line");
		} else if (in.containsKey("Filler")) {
			line = in.get("Filler");
		} else {
			return;
		}
		// A string gives one line and a list gives one line per entry; any other value type adds
		// nothing.
		if (line instanceof String stringLine) parseLine(stringLine);
		else if (line instanceof List list) {
			for (String listLine : (List<String>) list) {
				parseLine(listLine);
			}
		}
	}
	
	private void parseLine(String line) {
		lines.add(getTemplate().parseLine(line));
	}
	
	public boolean hasConditions() {
		return conditions != null && !conditions.isEmpty();
	}
	
	public Collection<String> parse(CustomMenuContext context) {
		List<String> lore = Lists.newArrayList();
		for (IconLoreTemplateLine loreLine : lines) {
			// A multi-line adds every string in its list and a single line adds its one string. A
			// null result adds nothing, and a line that implements neither sub-interface is
			// skipped.
			if (!loreLine.isApplicable(context)) continue;
			if (loreLine instanceof IconLoreTemplateMultiLine loreTemplateMultiLine) {
				List<String> lines = loreTemplateMultiLine.getLine(context);
				if (lines != null) {
					for (String line : lines) {
						lore.add(line);
					}
				}
			} else if (loreLine instanceof IconLoreTemplateSingleLine loreTemplateSingleLine) {
				String line = loreTemplateSingleLine.getLine(context);
				if (line != null) {
					lore.add(line);
				}
			}
		}
		return lore;
	}
	
}
