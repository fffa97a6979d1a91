/*
 * Reports whether an active mob is in combat. Its threat table decides when it has one; otherwise
 * a non-null Bukkit target counts as combat. Entities that are not active mobs are always false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Mob;

@MythicCondition(
		author="Kestrel",
		name="incombat",
		description="If the target mob is considered in combat"
)
public class InCombatCondition extends SkillCondition implements IEntityCondition {

	public InCombatCondition(String line, MythicLineConfig mlc) {
		super(line);

	}

	@Override
	public boolean check(AbstractEntity entity) {
		if (MythicBukkit.inst().getMobManager().isActiveMob(entity)) {
			ActiveMob am = MythicBukkit.inst().getMobManager().getMythicMobInstance(entity);
			// A threat table's verdict is final; the target check below is not used as a fallback
			// for it.
			if(am.hasThreatTable()) {
				return am.getThreatTable().inCombat();
			}
			// No threat table -> check target
			if (!(entity.getBukkitEntity() instanceof Mob)) return false;
			// On Folia an entity owned by another region is not read from this thread, so the
			// target lookup runs on that entity's scheduler and join() blocks the calling thread
			// until it answers.
			if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(entity.getBukkitEntity())) {
				return Schedulers.of(entity.getBukkitEntity()).supply(() -> {
					return ((Mob)entity.getBukkitEntity()).getTarget() != null;
				}).join();
			} else {
				if (((Mob) entity.getBukkitEntity()).getTarget() != null) return true;
			}
		}
		return false;
	}

}
