/*
 * Compares two entities and passes when the first is a mob whose current target has the same UUID
 * as the second. A first entity that is not a mob fails at once. On Folia, when another region
 * owns the mob, the lookup of its target runs on the mob's scheduler. A null result from that task
 * is read as false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

@MythicCondition(
	author = "Corvid",
	name = "target",
	aliases = {"isTarget"},
	description = "Checks if the target entity is the current target of the caster mob")
public class IsTargetCondition extends SkillCondition implements IEntityComparisonCondition {

	public IsTargetCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity entity, AbstractEntity target) {
		if (entity.getBukkitEntity() instanceof Mob mob) {
			if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(mob)) {
				var result = Schedulers.of(mob).supply(() -> checkTarget(mob, target)).join();
				return result != null && result;
			}
			return checkTarget(mob, target);
		}
		return false;
	}

	private boolean checkTarget(Mob mob, AbstractEntity target) {
		LivingEntity mobTarget = mob.getTarget();
		// A mob with no target fails. Matching is by UUID, not by object identity.
		return mobTarget != null && mobTarget.getUniqueId().equals(target.getUniqueId());
	}

}
