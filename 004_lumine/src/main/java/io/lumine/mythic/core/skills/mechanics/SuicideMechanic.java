/*
 * Kills or removes the entity that cast the skill, with no target, and runs only on the main
 * thread. A living caster is set to 1 health and then takes 999 damage from itself. Any other
 * caster entity is removed outright. Before the damage, a caster that is an ActiveMob with
 * passthrough damage is detached from its parent. Both branches report SUCCESS.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

/**
 * Kills the caster
 * <p>
 * Non-living casters are removed instead
 */
@MythicMechanic(
        author = "Skillwright",
        name = "suicide",
        description = "Kills the caster"
)
public class SuicideMechanic extends SkillMechanic implements INoTargetSkill {

	protected String search;

	public SuicideMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
	}


	@Override
	public SkillResult cast(SkillMetadata data) {
		if (data.getCaster().getEntity().isLiving()) {
			if (data.getCaster() instanceof ActiveMob activeMob) {
				// passthrough-damage mobs would otherwise forward the damage to their parent
				if (activeMob.getType().getPassthroughDamage())
					activeMob.setParent(null);
			}
			// Health is set to 1 before the 999 damage, so the kill does not depend on how much
			// health the caster had.
			data.getCaster().getEntity().setHealth(1);
			data.getCaster().getEntity().damage(999f, data.getCaster().getEntity());
		} else {
			data.getCaster().getEntity().remove();
		}
		return SkillResult.SUCCESS;
	}
}
