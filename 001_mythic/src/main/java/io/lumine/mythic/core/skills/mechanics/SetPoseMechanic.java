/*
 * Sets the target entity's pose by name through the plugin's volatile code entity handler. The
 * pose is a string placeholder resolved per cast against the metadata and the target.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
	name = "setpose",
	description = "Sets the entity's pose",
	author = "Corvan"
)
public class SetPoseMechanic extends SkillMechanic implements ITargetedEntitySkill {

	@MythicField(
		name = "pose",
		aliases = "p",
		description = "The pose to set on the target entity"
	)
	private PlaceholderString pose;
	
	public SetPoseMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);

		// Defaults to null when no pose is given
		this.pose = mlc.getPlaceholderString(new String[] { "pose", "p" }, null);
	}
	
	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		
		// Pose provided?
		String poseName = (this.pose == null) ? null : this.pose.get(data, target);
		
		// Apply pose and return success
		getPlugin().getVolatileCodeHandler().getEntityHandler().setEntityPose(target, poseName);
		// Returns SUCCESS regardless of what the handler does with the name.
		return SkillResult.SUCCESS;
	}
}
