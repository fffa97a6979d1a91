/*
 * Decides a condition by casting a configured meta skill and reading the Boolean that skill leaves
 * under the "condition-outcome" metadata key. Each check works on a clone of the incoming
 * metadata. It points the clone at the entity or location being tested, clears any earlier
 * outcome, and then casts. Only a successful cast that produced a Boolean outcome can pass.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.SkillHolder;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaLocationComparisonCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.mechanics.MetaSkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.Optional;

@MythicCondition(author = "Lxlp", name = "skillCondition", aliases = {"metaSkillCondition"},
		description = "Casts a Metaskill that will determine if the condition should check or not")
public class MetaSkillCondition extends SkillCondition
		implements ISkillMetaComparisonCondition, ISkillMetaLocationComparisonCondition, SkillHolder {

	protected final MetaSkillMechanic metaSkillMechanic;
	protected final String internalName;

	public static final String DETERMINATION_KEY = "condition-outcome";

	public MetaSkillCondition(String line, MythicLineConfig mlc) {
		super(line);
		// Built as key@file:line, so each placement of the condition in a config gets its own
		// internal name.
		internalName = mlc.getKey() + "@" + mlc.getFileName() + ":" + mlc.getLine();
		metaSkillMechanic = new MetaSkillMechanic(getPlugin().getSkillManager(), null, line, mlc);
	}

	@Override
	public String getInternalName() {
		return internalName;
	}

	@Override
	public Pack getPack() {
		return null;
	}

	@Override
	public boolean check(SkillMetadata meta, AbstractEntity target) {
		return executeCheckLogic(meta, target);
	}

	@Override
	public boolean check(SkillMetadata meta, AbstractLocation target) {
		return executeCheckLogic(meta, target);
	}

	public boolean executeCheckLogic(SkillMetadata meta, Object target) {
		// With no skill resolved, the condition fails without casting.
		if (!metaSkillMechanic.hasSkill()) {
			return false;
		}
		// The target and outcome key are set on the object returned by deepClone, not on the
		// caller's metadata. Clearing the key first keeps a value left by an earlier cast from
		// being read as this cast's answer.
		SkillMetadata finalMeta = meta.deepClone();
		finalMeta.setMetadata(DETERMINATION_KEY, null);
		if (target instanceof AbstractEntity) {
			finalMeta.setEntityTarget((AbstractEntity) target);
		} else if (target instanceof AbstractLocation) {
			finalMeta.setLocationTarget((AbstractLocation) target);
		}
		MetaSkillMechanic.SkillCastOutput result = metaSkillMechanic.castWithOutput(finalMeta);
		// Any non-success result, a missing key, or a non-Boolean value such as the string "true"
		// all give false.
		if (result != null && result.result() == SkillResult.SUCCESS) {
			Optional<Object> outcome = result.dataOut().getMetadata(DETERMINATION_KEY);
			if (outcome.isPresent() && (outcome.get() instanceof Boolean returnBoolean)) {
				return returnBoolean;
			}
		}
		return false;
	}

}
