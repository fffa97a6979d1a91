/*
 * Decides whether an entity belongs to the execution audience carried in the skill metadata. With
 * no target it tests the caster, and with a target it tests that target; both paths share one
 * helper. Only players can pass. Metadata without any audience lets every player through.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.Set;
import java.util.UUID;

@MythicCondition(
	author = "Fennick",
	name = "isInAudience",
	aliases = {"inaudience", "audiencecontains"},
	description = "Checks if the target entity is in the execution audience")
public class IsInAudienceCondition extends SkillCondition implements ISkillMetaCondition, ISkillMetaComparisonCondition {

	public IsInAudienceCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

	@Override
	public boolean check(SkillMetadata meta) {
		return checkAudience(meta, meta.getCaster().getEntity());
	}

	@Override
	public boolean check(SkillMetadata meta, AbstractEntity target) {
		return checkAudience(meta, target);
	}

	private boolean checkAudience(SkillMetadata meta, AbstractEntity entity) {
		if (!entity.isPlayer()) {
			return false;
		}
		
		// No audience set means no restriction, so any player passes.
		if (!meta.hasExecutionAudience()) {
			return true;
		}
		
		Set<UUID> audience = meta.getExecutionAudience().orElse(null);
		// An audience that is present but empty matches nobody. Otherwise the player passes only
		// if their UUID is in the set.
		if (audience == null || audience.isEmpty()) {
			return false;
		}
		
		return audience.contains(entity.getUniqueId());
	}

}
