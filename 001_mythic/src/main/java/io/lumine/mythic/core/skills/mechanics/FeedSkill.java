/*
 * Restores hunger and saturation on a living player target. The constructor reads a food amount, a
 * saturation amount and an overfeed flag from the mechanic line. castAtEntity resolves both
 * amounts against the cast's metadata and target, then schedules the food changes on the target's
 * region. Without overfeed, food is clamped to 20 and saturation never exceeds the new food level;
 * with overfeed, food can rise above 20.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
	author = "ExampleDev",
	name = "feed",
	description = "Feeds the target entity"
)
public class FeedSkill extends SkillMechanic implements ITargetedEntitySkill {

	@MythicField(
			name = "amount",
			aliases = "a",
			description = "The amount of hunger restore",
			defValue = "1"
		)
	protected PlaceholderInt amount;
	@MythicField(
			name = "saturation",
			aliases = "s",
			description = "The amount of saturation to restore",
			defValue = "0"
		)
	protected PlaceholderFloat saturation;
	@MythicField(
			name = "overFeed",
			aliases = { "of", "o" },
			description = "Whether or note to overfeed",
			defValue = "false"
		)
	protected boolean overfeed; 
	
	public FeedSkill(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		
		// Each option takes its full name or a short alias; absent options fall back to 1 food
		// point, 0 saturation and no overfeed.
		this.amount = mlc.getPlaceholderInteger(new String[]{"amount", "a"}, 1, new String[0]);
		this.saturation = mlc.getPlaceholderFloat(new String[]{"saturation", "s"}, 0.0F, new String[0]);
		this.overfeed = mlc.getBoolean(new String[] { "overfeed", "of", "o" }, false);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		
		// Dead entities and non-players are rejected before anything is scheduled, so only a live
		// player is ever fed.
		if(target.isDead() || !target.isPlayer())
			return SkillResult.INVALID_TARGET;
		
			// Placeholders are resolved here, at cast time, so the scheduled task only adds fixed
			// numbers to the player's current values.
			final int amountToAdd = amount.get(data, target);
			final float saturationToAdd = saturation.get(data, target);
			Runnable applyRunnable = () -> {
				int currentFood = target.asPlayer().getFoodLevel();
				int food = currentFood + amountToAdd;
				float saturation = target.asPlayer().getFoodSaturation() + saturationToAdd;
				// Example: food 18 plus amount 5 gives 23. Without overfeed, food becomes 20 and
				// saturation is capped at 20; with overfeed, food becomes 23 and saturation is
				// capped at 23.
				if (food >= 20) {
					if (overfeed) {
						target.asPlayer().setFoodLevel(food);
						
						if (saturation > food) {
							saturation = food;
						}
					} else {
						target.asPlayer().setFoodLevel(20);
						
						if (saturation > 20) {
							saturation = 20;
						}
					}
				} else {
					target.asPlayer().setFoodLevel(food);
					
					// Below 20, saturation is capped at the new food level only when overfeed is
					// off; with overfeed on it is left uncapped.
					if (!overfeed && saturation > food) {
						saturation = food;
					}
				}
				target.asPlayer().setFoodSaturation(saturation);
			};
			
			Schedulers.runOnRegion(target.getBukkitEntity(), applyRunnable);
			return SkillResult.SUCCESS;
	}
}
