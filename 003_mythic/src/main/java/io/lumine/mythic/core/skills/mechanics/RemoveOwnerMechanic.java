/*
 * Clears ownership from the caster, not from the target. An active mob loses its owner and, if it
 * is tameable, also its owner and tamed state on the entity. An item entity caster has its owner
 * cleared, and every path returns success.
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

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Tameable;

@MythicMechanic(author = "Arden", name = "removeowner", aliases = ("clearowner"), description = "")
public class RemoveOwnerMechanic extends SkillMechanic implements ITargetedEntitySkill {
	
	public RemoveOwnerMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Max and current health are captured before the change and written back after, so
		// removing the owner and untaming leave both values as they were.
		if (data.getCaster() instanceof ActiveMob am) {
			double maxHealth = am.getEntity().getMaxHealth();
			double currentHealth = am.getEntity().getHealth();
			
			am.removeOwner();

			Entity entity = data.getCaster().getEntity().getBukkitEntity();
			if (entity instanceof Tameable tameable) {
				tameable.setOwner(null);
				tameable.setTamed(false);
			}

			// Max health is restored before current health so the saved health fits: writing 30
			// while the maximum was still 20 would exceed it.
			am.getEntity().setMaxHealth(maxHealth);
			am.getEntity().setHealth(currentHealth);
			return SkillResult.SUCCESS;
			
		} else {
			AbstractEntity caster = data.getCaster().getEntity();
			if (caster != null && caster.getBukkitEntity() instanceof Item item) {
				item.setOwner(null);
			}
			
			// Any other caster is left unchanged and the cast still succeeds.
			return SkillResult.SUCCESS;
		}
	}
}
