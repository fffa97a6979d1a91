/*
 * Sets a living target's max health either to a fixed amount or to an amount that keeps the
 * current share of health. The mode string is parsed once at load and falls back to STATIC with a
 * logged error. Each cast resolves the amount against the metadata and the target. Runs on the
 * main thread only.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
	name = "setMaxHealth",
	aliases = "setMaxHp",
	description = "Sets the target's max health",
	author = "Corvan"
)
public class SetMaxHealthMechanic extends SkillMechanic implements ITargetedEntitySkill {

	@MythicField(
		name = "amount",
		aliases = "a",
		description = "The max health value used by the mechanic",
		defValue = "1"
	)
	private PlaceholderDouble amount;
	
	@MythicField(
		name = "mode",
		aliases = "m",
		description = "How to apply max health: STATIC or SCALE",
		defValue = "STATIC"
	)
	private Mode mode;

	public SetMaxHealthMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		
		// The default amount is 1.0.
		this.amount = mlc.getPlaceholderDouble(new String[] { "amount", "a" }, 1.0);
		
		String mode = mlc.getString(new String[] {"mode", "m"}, "STATIC");
		try {
			this.mode = Mode.valueOf(mode.toUpperCase());
		} catch (Exception | Error ex) {
			this.mode = Mode.STATIC;
			MythicLogger.errorMechanicConfig(this, mlc, "Invalid mode");
		}
	}
	
	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// valid target?
		if (! target.isLiving()) return SkillResult.SUCCESS;
		
		switch (this.mode) {
			case STATIC:
				// Only the max changes here; current health is not touched.
				target.setMaxHealth(this.amount.get(data, target));
				break;
			case SCALE: {
				// Get details needed for scaling
				double newMaxHealth = this.amount.get(data, target);
				double oldHealth = target.getHealth();
				double oldMaxHealth = target.getMaxHealth();
				// The fraction of health remaining. For example, 10 of 20 gives 0.5, and with a
				// new max of 40 the new health is 0.5 * 40 = 20.
				double percent = oldHealth / oldMaxHealth;
				
				// Calculate new health
				double newHealth = newMaxHealth * percent;
				
				// Apply
	            target.setMaxHealth(newMaxHealth);
	            // Written after the new max is in place. When growing from 20 to 40, a health of
	            // 20 written first would already equal the old max, and any higher value would
	            // exceed it.
	            target.setHealth(newHealth);
				
			} break;
		}
		
		return SkillResult.SUCCESS;
	}
	
	/**
	 * Parsed from the mode option case-insensitively; any other string falls back to STATIC.
	 */
	private enum Mode {
		STATIC,
		SCALE
	}

}
