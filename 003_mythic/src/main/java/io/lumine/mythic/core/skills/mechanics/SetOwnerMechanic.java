/*
 * Makes the target entity the owner of the caster. For an active mob caster, the target's UUID
 * becomes the mob's owner, and a tameable mob is also tamed to the target when the target is a
 * player. An item entity caster takes the target's UUID as its owner. Health is saved and restored
 * around the mob change, and every path returns success.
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
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;

@MythicMechanic(author = "Arden", name = "setOwner", description = "Sets the caster's owner to the target entity")
public class SetOwnerMechanic extends SkillMechanic implements ITargetedEntitySkill {
	
	public SetOwnerMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if (data.getCaster() instanceof ActiveMob am) {
			double maxHealth = am.getEntity().getMaxHealth();
			double currentHealth = am.getEntity().getHealth();
			
			// The owner UUID is set for any target type, player or not.
			am.setOwnerUUID(target.getUniqueId());

			// A non-player target becomes the owner UUID but leaves the tamed state untouched.
			if (target.isPlayer()) {
				Entity entity = data.getCaster().getEntity().getBukkitEntity();
				if (entity instanceof Tameable tameable) {
					tameable.setOwner((Player) target.getBukkitEntity());
					tameable.setTamed(true);
				}
			}

			// Max health is restored before current health, so the saved health stays within the
			// saved maximum.
			am.getEntity().setMaxHealth(maxHealth);
			am.getEntity().setHealth(currentHealth);
			return SkillResult.SUCCESS;
			
		} else {
			// Any caster that is neither an active mob nor an item entity is left unchanged.
			AbstractEntity caster = data.getCaster().getEntity();
			if (caster != null && caster.getBukkitEntity() instanceof Item item) {
				item.setOwner(target.getUniqueId());
			}
			
			return SkillResult.SUCCESS;
		}
	}
}
