/*
 * Opens a villager's trading window for a player, but only when a villager casts at a player. Any
 * other pairing returns success without doing anything. With realTrade, which defaults to true,
 * the player trades with the villager itself. Otherwise the player gets a separate merchant, built
 * from the villager's custom name and current recipes. The window opens later on the target's
 * region scheduler, so castAtEntity returns before it appears.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.Merchant;

@MythicMechanic(
	name = "opentrades",
	aliases = { "opentrade", "trade" },
	author = "Casey",
	description = "Delays the execution of the next mechanic"
)
public class OpenTradesMechanic extends SkillMechanic implements ITargetedEntitySkill {

	boolean realTrade;

	public OpenTradesMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		this.realTrade = mlc.getBoolean(new String[] { "realTrade", "real" }, true);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

		// Reports success even when nothing is opened, so skill chains are not treated as failed.
		if (!(target.getBukkitEntity() instanceof Player)
				|| !(data.getCaster().getEntity().getBukkitEntity() instanceof Villager))
			return SkillResult.SUCCESS;

		final Player player = (Player) target.getBukkitEntity();
		final Villager villager = (Villager) data.getCaster().getEntity().getBukkitEntity();

		// Scheduled on the target player's region; the caller's thread is not used to touch the
		// inventory.
		Schedulers.runOnRegion(target.getBukkitEntity(), () -> {
			if (realTrade) {
				player.openMerchant(villager, true);
			} else {
				// The standalone merchant is titled with the villager's custom name.
				final Merchant merchant = Bukkit.createMerchant(villager.customName());
				merchant.setRecipes(villager.getRecipes());
				player.openMerchant(merchant, true);
			}
		});

		return SkillResult.SUCCESS;
	}

}
