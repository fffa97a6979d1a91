/*
 * Checks whether the target is a raider marked as the leader of a patrol. Non-raiders return false
 * without any scheduling. On Folia, a raider outside the current region is read through its own
 * scheduler and the result is joined. A raider in the current region, or any raider on other
 * servers, is read directly.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Raider;

@MythicCondition(
	author = "Corvid",
	name = "isRaiderPatrolLeader",
	aliases = {"isPatrolLeader"},
	description = "Checks if the target entity is the captain of a pillager group")
public class IsRaiderPatrolLeaderCondition extends SkillCondition implements IEntityCondition {

	public IsRaiderPatrolLeaderCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity target) {
		var entity = target.getBukkitEntity();
		if (entity instanceof Raider raider) {
			if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(entity)) {
				return Schedulers.of(entity).supply(() -> raider.isPatrolLeader()).join();
			}
			return raider.isPatrolLeader();
		}
		return false;
	}

}
