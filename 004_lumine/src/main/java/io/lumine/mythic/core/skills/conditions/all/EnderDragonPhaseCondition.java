/*
 * Passes when the target is an ender dragon whose current phase is in a set of phases. That set is
 * parsed once in the constructor from a comma-separated list of names. Names that can't be parsed
 * are logged and left out. If no name parses, the set is empty and no dragon matches.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;

@MythicCondition(author = "Ashijin", name = "enderdragonPhase", aliases = "edragonPhase", description = "Tests the phase of the target EnderDragon")
public class EnderDragonPhaseCondition extends SkillCondition implements IEntityCondition {

	@MythicField(
			name = "type",
			aliases = {"types", "t"},
			description = "A list of phases to match"
			)
	protected EnumSet<EnderDragon.Phase> phases;

	/**
	 * Reads the "type"/"types"/"t"/"phase"/"p" keys, or the inline condition value, as a
	 * comma-separated list of phase names, matched case-insensitively.
	 */
	public EnderDragonPhaseCondition(String line, MythicLineConfig mlc) {
		super(line);
		String phaseStringList = mlc.getString(new String[] { "type", "types", "t", "phase", "p" }, this.conditionVar);
		Collection<EnderDragon.Phase> collection = new ArrayList<>();
		if (phaseStringList != null) {
			// Each entry is upper-cased but not trimmed, so names must be written without spaces
			// around the commas.
			for (String phaseString : phaseStringList.split(",")) {
				try {
					collection.add(EnderDragon.Phase.valueOf(phaseString.toUpperCase()));
				} catch (Exception exception) {
					MythicLogger.errorConditionConfig(this, mlc, "Couldn't parse \"" + phaseString + "\" as an EnderDragon Phase!");
				}
			}
		}

		// EnumSet.copyOf throws on an empty non-EnumSet collection, so an empty list falls back to
		// an empty set instead.
		phases = !collection.isEmpty() ? EnumSet.copyOf(collection) : EnumSet.noneOf(EnderDragon.Phase.class);
	}

	@Override
	public boolean check(AbstractEntity targetEntity) {
		Entity entity = targetEntity.getBukkitEntity();
		// Any entity that isn't an ender dragon fails, whatever phases are configured.
		if (!(entity instanceof EnderDragon))
			return false;

		EnderDragon dragon = (EnderDragon) entity;
		return phases.contains(dragon.getPhase());
	}

}
