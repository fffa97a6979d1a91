/*
 * Runs the metaskill once per element of a placeholder string and exposes each element through the
 * skill parameters "value" and "index", plus "key" for pairs. A single deep clone of the metadata
 * is shared by all runs, and each run overwrites those parameters.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IMetaSkill;
import io.lumine.mythic.api.skills.SkillHolder;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "Lxlp", name = "forEachValue", version = "5.10", description = "Runs a given metaskill for each element of the specified list")
public class ForEachValueMechanic extends MetaSkillMechanic implements IMetaSkill, SkillHolder {

	private final PlaceholderString values;

	public ForEachValueMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.values = mlc.getPlaceholderString(new String[] { "values", "val", "v" }, null);
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		if (values == null) {
			return SkillResult.INVALID_CONFIG;
		}
		if (metaskill.isEmpty()) {
			return SkillResult.INVALID_CONFIG;
		}

		String unparsedValue = values.get(data);
		int i = 0;
		SkillMetadata newData = data.deepClone();
		// Any "=" selects pair mode, which splits on ";" and then on "=". For example, "a=1;b=2"
		// runs with key a and value 1 at index 0, then with key b and value 2 at index 1.
		if (unparsedValue.contains("=")) {
			String[] keyValuePairs = values.get(data).split(";");
			for (String pair : keyValuePairs) {
				String[] split = pair.split("=");
				newData.getParameters().put("key", split[0]);
				newData.getParameters().put("value", split[1]);
				newData.getParameters().put("index", String.valueOf(i++));
				super.cast(newData);
			}
		} else if (unparsedValue.contains(",")) {
			String[] values = unparsedValue.split(",");
			for (String value : values) {
				newData.getParameters().put("value", value);
				newData.getParameters().put("index", String.valueOf(i++));
				super.cast(newData);
			}
		} else {
			// An empty string runs nothing but still returns SUCCESS.
			if (!unparsedValue.isEmpty()) {
				newData.getParameters().put("value", unparsedValue);
				newData.getParameters().put("index", String.valueOf(0));
				super.cast(newData);
			}
		}
		return SkillResult.SUCCESS;
	}
}
