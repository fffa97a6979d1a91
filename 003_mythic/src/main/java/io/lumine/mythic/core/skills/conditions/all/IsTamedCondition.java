/*
 * Passes only for tameable entities that are currently tamed; entities that cannot be tamed return
 * false. On Folia, the tamed flag of an entity owned by another region is read through that
 * entity's scheduler and joined. In every other case it is read directly.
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

import org.bukkit.entity.Tameable;

@MythicCondition(
	name = "isTamed",
	description = "Checks whether the target is tamed")
public class IsTamedCondition extends SkillCondition implements IEntityCondition {

	public IsTamedCondition(String line, MythicLineConfig config) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity e) {
		var bukkitEntity = e.getBukkitEntity();
		// The type test comes before the Folia check, so non-tameable targets never cause a
		// scheduled task.
		if (bukkitEntity instanceof Tameable tameable) {
			if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(bukkitEntity)) {
				return Schedulers.of(bukkitEntity).supply(tameable::isTamed).join();
			}
			return tameable.isTamed();
		}
		return false;
	}

}
