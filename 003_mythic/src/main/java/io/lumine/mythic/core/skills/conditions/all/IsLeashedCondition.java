/*
 * Checks whether a living target is held by a lead. Non-living targets return false before the
 * adapter call, and the cast to LivingEntity depends on that check. On Folia the leash read is
 * handed to the owning region's scheduler when needed and the result is joined.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.LivingEntity;

@MythicCondition(
	author = "Dalton",
	name = "IsLeashed",
	aliases = {},
	description = "If the target is leashed")
public class IsLeashedCondition extends SkillCondition implements IEntityCondition {

	public IsLeashedCondition(String line, MythicLineConfig config) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity e) {
		if (!e.isLiving()) return false;
		// This cast depends on the isLiving guard above; without that guard, non-living entities
		// would reach the cast.
		LivingEntity le = (LivingEntity) BukkitAdapter.adapt(e);
		if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(le)) {
			return Schedulers.of(le).supply(le::isLeashed).join();
		}
		return le.isLeashed();
	}

}
