/*
 * Runs a meta-skill, taken either from a meta-skill variable or looked up by name, on a fresh copy
 * of the caster's skill metadata. The constructor reads the skill name and the branch and
 * after-death options, and keeps the line's remaining keys as parameters. cast resolves the skill,
 * then executeSkill checks usability, clones the metadata, injects the parameters and runs the
 * skill in the current thread or on the sync scheduler.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IMetaSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.variables.MetaVariableMechanic;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.skills.variables.types.MetaSkillVariable;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Getter;

@MythicMechanic(author="Jordan Vale", name="metavariableskill", aliases = { "variableskill", "vskill" }, description="Finds and executes a metaskill")
public class MetaVariableSkillMechanic extends MetaVariableMechanic implements IMetaSkill {

	@MythicField(
			name="skill",
			aliases= {"s","meta","m","mechanics","$","()"},
			description = "The meta-skill to execute"
	)
	protected PlaceholderString skillName;

	// When true, the copy passed to the skill gets its own new termination flag instead of sharing
	// the caller's.
	protected boolean branch = false;
	protected boolean executeAfterDeath = false;

	// Holds every line-config key not reserved as a mechanic option, stored unresolved so each
	// cast can resolve it against its own metadata.
	protected @Getter Map<String, PlaceholderString> parameters = Maps.newConcurrentMap();

	public MetaVariableSkillMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		target_creative = true;

		this.skillName = mlc.getPlaceholderString(new String[] {"skill","s","meta","m","mechanics","$","()"},"");
		this.branch = mlc.getBoolean(new String[] {"branch","b","fork","f"}, false);
		this.executeAfterDeath = mlc.getBoolean(new String[] {"executeafterdeath", "continueafterdeath"}, false);

		buildParameters(mlc);
	}

	@Override
	public SkillResult cast(SkillMetadata dataIn) {
		// A variable holding a meta-skill takes precedence; if there is no registry, no variable,
		// or the variable is another type, the skill is looked up by name instead.
		if (variableName != null) {
			VariableRegistry vRegistry = getPlugin().getVariableManager().getRegistry(variableScope, dataIn);
			if (vRegistry != null) {
				Variable var = vRegistry.get(variableName.get(dataIn));
				if (var instanceof MetaSkillVariable msv) {
					return executeSkill(dataIn, msv.get());
				}
			}
		}

		String skillName = this.skillName.get(dataIn);
		Optional<Skill> maybeSkill = getManager().getSkill(file,this,skillName);
		MythicLogger.debug(DebugLevel.MECHANIC, "Looking for MetaVSkill {0}...", this.skillName);
		// An unknown name stops the cast here with INVALID_CONFIG, and no skill runs.
		if (!maybeSkill.isPresent()) {
			MythicLogger.debug(DebugLevel.MECHANIC, "MetaVSkill {0} was not found", this.skillName);
			return SkillResult.INVALID_CONFIG;
		}

		return executeSkill(dataIn, maybeSkill.get());
	}

	public SkillResult executeSkill(SkillMetadata dataIn, Skill ms) {
		if (!ms.isUsable(dataIn)) {
			MythicLogger.debug(DebugLevel.MECHANIC, "MetaSkill {0} is currently unusable", skillName);
			return SkillResult.CONDITION_FAILED;
		}

		final SkillMetadata data;
		// Both branches clone, so later changes made by the skill never reach the caller's
		// metadata; branching uses the deeper clone.
		if (branch) {
			dataIn = dataIn.deeperClone();
			dataIn.setTerminatedReference(new AtomicBoolean());
		}else {
			dataIn = dataIn.deepClone();
		}

		// With config "skill=Foo;amount=5", parameters hold only amount, so the skill sees amount
		// resolved to 5 on a clone made just for it.
		if (!parameters.isEmpty()) {
			MythicLogger.debug(DebugLevel.MECHANIC, "Injecting {0} parameters", parameters.size());
			data = injectParameters(dataIn);
		} else {
			data = dataIn;
		}

		if (executeAfterDeath) {
			data.setExecuteAfterDeath(true);
		}

		// Target counts are only read for logging when debugging is on; entity targets are checked
		// for null but location targets only for emptiness.
		if (getPlugin().getConfiguration().getDebugLevel() > 0) {
			if (data.getEntityTargets() != null) {
				MythicLogger.debug(DebugLevel.MECHANIC, "Executing MetaVSkill (et: {0}) -> {1}", data.getEntityTargets().size(), skillName);
			} else if (!data.getLocationTargets().isEmpty()) {
				MythicLogger.debug(DebugLevel.MECHANIC, "Executing MetaVSkill (lt: {0}) -> {1}", data.getLocationTargets().size(), skillName);
			} else {
				MythicLogger.debug(DebugLevel.MECHANIC, "Executing MetaVSkill (t: 0) -> {0}", skillName);
			}
		}

		// The async flag is cleared before scheduling and again inside the task, so the skill sees
		// sync metadata when it runs on the main thread.
		if (this.forceSync && data.getIsAsync()) {
			data.setIsAsync(false);
			Schedulers.sync().run(() -> {
				data.setIsAsync(false);
				MythicLogger.debug(DebugLevel.SKILL, "Running Skill {0} Sync from MetaVSkillMechanic", skillName);
				ms.execute(data);
			});
		} else {
			MythicLogger.debug(DebugLevel.SKILL, "Running Skill {0} Async from MetaSkillMechanic", skillName);
			ms.execute(data);
		}
		// SUCCESS is returned even when the skill is only scheduled, so it says nothing about how
		// the run ends.
		return SkillResult.SUCCESS;
	}

	private void buildParameters(MythicLineConfig mlc) {

		//Parameters are only collected when volatile code is available
		if (!MythicBukkit.isVolatile()) return;

		for (Entry<String, String> entry : mlc.entrySet()) {
			// Keys are matched in lower case, while stored keys keep their original case.
			switch (entry.getKey().toLowerCase()) {
			case "skill":
			case "s":
			case "meta":
			case "m":
			case "mechanics":
			case "cooldown":
			case "cd":
			case "delay":
			case "repeat":
			case "targetinterval":
			case "targeti":
			case "repeatinterval":
			case "repeati":
			case "power":
			case "powersplitbetweentargets":
			case "powersplit":
			case "splitpower":
			case "forcesync":
			case "sync":
			case "targetisorigin":
			case "sourceisorigin":
			case "castfromorigin":
			case "fromorigin":
			case "fo":
			case "origin":
			case "targetcreative":
				break;
			default:
				// Any key not listed above becomes a parameter, its value kept as a placeholder
				// string.
				parameters.put(entry.getKey(),PlaceholderString.of(entry.getValue()));
			}
		}
	}

	private SkillMetadata injectParameters(SkillMetadata data) {
		//clone so the injected parameters stay on this copy
		data = data.deepClone();
		for (Entry<String, PlaceholderString> entry : parameters.entrySet()) {
			// Each value is resolved against the clone that will run, so placeholders see the
			// metadata the skill gets.
			data.getParameters().put(entry.getKey(),entry.getValue().get(data));
		}
		return data;
	}
}
