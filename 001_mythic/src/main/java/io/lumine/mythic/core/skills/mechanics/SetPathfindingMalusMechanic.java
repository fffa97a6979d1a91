/*
 * Sets one pathfinding malus value on the target through the plugin's volatile code AI handler.
 * The malus type is kept as a raw string and the value as a float placeholder; neither is
 * validated here.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
	name = "setpathfindingmalus",
	aliases = {"setmalus", "malus"},
	description = "Sets the pathfinding malus of a mob.",
	author = "Tamsin")
	
public class SetPathfindingMalusMechanic extends SkillMechanic implements ITargetedEntitySkill {
	
	@MythicField(
		name = "malus",
		aliases = {"type", "malustype"},
		description = "The pathfinding malus type to set",
		defValue = "OPEN"
	)
	private String malusType;
	@MythicField(
		name = "value",
		aliases = "amount",
		description = "The malus value to apply",
		defValue = "0.0"
	)
	private PlaceholderFloat value;
	
	public SetPathfindingMalusMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);

		// Defaults to OPEN. Case is normalised at cast time, not here.
		this.malusType = mlc.getString(new String[] { "malus", "type", "malustype" }, "OPEN");
		// The default value is 0.0.
		this.value = mlc.getPlaceholderFloat(new String[] { "value", "amount" }, (float) 0.0);
	}
	
	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// The type is upper-cased on every cast. The value is resolved from the metadata without
		// the target. How an unknown type name is handled is left to the AI handler.
		this.getPlugin().getVolatileCodeHandler().getAIHandler().setPathfindingMalus(target, this.malusType.toUpperCase(), this.value.get(data));
		return SkillResult.SUCCESS;
	}

}
