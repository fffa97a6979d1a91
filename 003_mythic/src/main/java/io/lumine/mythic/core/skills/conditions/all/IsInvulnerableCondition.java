/*
 * Reports whether the target entity is flagged invulnerable, for any entity type with no filter.
 * On Folia, an entity owned by another region is queried through that entity's scheduler while the
 * caller waits on join. On other servers, or inside the owning region, the flag is read directly.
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

@MythicCondition(
	author = "Fennick",
	name = "isInvulnerable",
	aliases = {"isInvincible"},
	description = "If the target is invulnerable")
public class IsInvulnerableCondition extends SkillCondition implements IEntityCondition {

	public IsInvulnerableCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity entity) {
		var bukkitEntity = entity.getBukkitEntity();
		if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(bukkitEntity)) {
			return Schedulers.of(bukkitEntity).supply(bukkitEntity::isInvulnerable).join();
		}
		return bukkitEntity.isInvulnerable();
	}

}
