/*
 * Clears the owner of the casting Mythic mob, both in its own record and on a tameable entity, and
 * keeps the mob's health unchanged. It acts on the caster, not the target, and a caster that is
 * not an active mob is left as it is while the call still reports SUCCESS.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Tameable;

@MythicMechanic(author = "Mechanist", name = "removeowner", aliases = {"clearowner"}, description = "")
public class RemoveOwnerMechanic extends SkillMechanic implements ITargetedEntitySkill {

	public RemoveOwnerMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if (data.getCaster() instanceof ActiveMob) {
			ActiveMob activeMob = (ActiveMob) data.getCaster();

			// Max and current health are captured before ownership changes and written back
			// afterwards, so the mob ends with the same values whatever the calls in between
			// change.
			double maxHealth = activeMob.getEntity().getMaxHealth();
			double currentHealth = activeMob.getEntity().getHealth();

			activeMob.removeOwner();

			var entity = data.getCaster().getEntity().getBukkitEntity();
			// Only tameable entities have their owner and tamed flag cleared on the platform side.
			if(entity instanceof Tameable tameable) {
				tameable.setOwner(null);
				tameable.setTamed(false);
			}

			activeMob.getEntity().setMaxHealth(maxHealth);
			activeMob.getEntity().setHealth(currentHealth);
		}

		return SkillResult.SUCCESS;
	}
}
