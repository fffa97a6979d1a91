/*
 * Adds a configured amount of air to a living player target and caps the result at that player's
 * maximum air. The amount is resolved from a placeholder on every cast.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "Brenwick", name = "oxygen", version = "4.11", description = "Gives the target player oxygen")
public class OxygenMechanic extends SkillMechanic implements ITargetedEntitySkill {
	
	@MythicField(name = "amount", aliases = "a", description = "The amount of oxygen to give")
	protected PlaceholderInt amount;
	
	public OxygenMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		
		// Both "amount" and "a" are accepted, and the amount defaults to 1 when neither is given.
		this.amount = mlc.getPlaceholderInteger(new String[] { "amount", "a" }, 1);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Dead entities and non-players return INVALID_TARGET and their air is left unchanged.
		if(target.isDead() || !target.isPlayer()) return SkillResult.INVALID_TARGET;
		
		AbstractPlayer player = target.asPlayer();
		int currentOxygen = player.getRemainingAir();
		// The amount is resolved against this cast and target, so it can differ per target; a
		// negative value lowers air.
		int oxygen = currentOxygen + amount.get(data, target);
		
		// Only the upper bound is clamped: with 250 air, an amount of 100 and a maximum of 300,
		// the sum 350 becomes 300.
		if(oxygen >= player.getMaximumAir()) {
			player.setRemainingAir(player.getMaximumAir());
		}
		else {
			player.setRemainingAir(oxygen);
		}
		
		return SkillResult.SUCCESS;
	}
}
