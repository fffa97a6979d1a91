/*
 * Runs the configured metaskill once per target, each time with a deep clone of the metadata
 * narrowed to that single target. The targettype option chooses entity targets, location targets
 * or both, and unrecognised names fall back to both.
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
import java.util.HashMap;
import java.util.Map;

@MythicMechanic(author = "Lxlp", name = "forEach", version = "5.10", description = "Runs a given metaskill for each element of the specified list")
public class ForEachMechanic extends MetaSkillMechanic implements IMetaSkill, SkillHolder {

	final PlaceholderString targetType;

	public ForEachMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.targetType = mlc.getPlaceholderString(new String[] { "targettype", "targett", "tt" }, "ALL");
	}

	/**
	 * Filled by the TargetType constructors when the enum initialises, mapping each alias to its
	 * constant.
	 */
	private static final Map<String, TargetType> TARGETTYPE_TYPE_MAP = new HashMap<>();

	private static enum TargetType {
		ENTITY("ENTITY"), LOCATION("LOCATION"), ALL("ALL");

		TargetType(String... aliases) {
			for (String alias : aliases) {
				TARGETTYPE_TYPE_MAP.put(alias, this);
			}
		}

		public static TargetType getTargetType(String name) {
			// The name is upper-cased before lookup, so "entity" matches ENTITY; any unmatched
			// name returns ALL.
			return TARGETTYPE_TYPE_MAP.getOrDefault(name.toUpperCase(), ALL);
		}
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		if (metaskill.isEmpty()) {
			return SkillResult.INVALID_CONFIG;
		}

		TargetType targetType = TargetType.getTargetType(this.targetType.get(data));
		switch (targetType) {
			case ENTITY:
				castEntity(data);
				break;
			case LOCATION:
				castLocation(data);
				break;
			// ALL runs every entity target before every location target.
			case ALL:
				castEntity(data);
				castLocation(data);
				break;
		}

		return SkillResult.SUCCESS;
	}

	private void castEntity(SkillMetadata data) {
		// With no targets of the chosen kind, nothing runs and cast still reports SUCCESS.
		if (!data.hasEntityTargets())
			return;

		data.getEntityTargets().forEach(entity -> {
			SkillMetadata newData = data.deepClone();
			newData.setEntityTarget(entity);
			super.cast(newData);
		});
	}

	private void castLocation(SkillMetadata data) {
		if (!data.hasLocationTargets())
			return;

		data.getLocationTargets().forEach(location -> {
			SkillMetadata newData = data.deepClone();
			newData.setLocationTarget(location);
			super.cast(newData);
		});
	}

}
