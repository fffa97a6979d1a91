/*
 * Returns the entity the caster is aiming at as a set. For a mob, this is the top threat holder
 * when it has a threat table, and otherwise its entity's current target. For a player, it is the
 * living entity found by MythicUtil.getTargetedEntity, adapted back to the plugin's entity type.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.MythicUtil;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

@MythicTargeter(
	author = "Alex Example",
	name = "target",
	aliases = "T",
	description = "Targets the caster's target"
)
public class TargetTargeter extends IEntitySelector {
	
	public TargetTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		HashSet<AbstractEntity> targets = new HashSet<AbstractEntity>();
		SkillCaster caster = data.getCaster();
		if (caster instanceof ActiveMob) {
			ActiveMob mob = (ActiveMob)caster;
			// The threat table wins over the entity's own target whenever the mob has one.
			if (mob.hasThreatTable()) {
				targets.add(mob.getThreatTable().getTopThreatHolder());
			} else {
				targets.add(mob.getEntity().getTarget());
			}
		} else {
			if (caster.getEntity().isPlayer()){
				LivingEntity target = MythicUtil.getTargetedEntity((Player)(BukkitAdapter.adapt(caster.getEntity())));
				// When no entity is in the player's sight, the set comes back empty; non-mob
				// casters that are not players also return it empty.
				if (target ==null) return targets;
				targets.add(BukkitAdapter.adapt(target));
			}
		}
		return targets;
	}
}
