/*
 * Comparison condition that passes when the first entity is an active mob whose stored parent UUID
 * equals the second entity's UUID; any other caster, or a mob without a parent, gives false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.UUID;

@MythicCondition(
        author="Kestrel",
        name="parent",
        aliases = { "isParent" },
        description="Checks if the target entity is the parent/summoner of the caster"
)
public class IsParentCondition extends SkillCondition implements IEntityComparisonCondition {

	public IsParentCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity entity, AbstractEntity target) {
		// We only care if the caster is an ActiveMob
		if (getPlugin().getMobManager().isActiveMob(entity)) {
			ActiveMob am = getPlugin().getMobManager().getMythicMobInstance(entity);
			// If the mob has no parent, it can't match
			if (am.getParentUUID().isPresent()) {
                // Matching is by UUID only; the target's type and state are not examined.
                return am.getParentUUID().get().equals(target.getUniqueId());
			}
		}
		// Neither condition satisfied
		return false;
	}
}
