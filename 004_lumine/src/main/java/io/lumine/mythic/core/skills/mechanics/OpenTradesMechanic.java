/*
 * Lets a villager caster show its trades to a targeted player. It either opens the villager itself
 * as the merchant or opens a standalone merchant built from the villager's recipes. The choice
 * comes from the realTrade option. Only a player target paired with a villager caster does
 * anything; any other pairing does nothing yet still returns SUCCESS.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.Merchant;

@MythicMechanic(author = "Rowan Vale", name = "opentrades", aliases = { "opentrade", "trade" }, description = "Delays the execution of the next mechanic")
public class OpenTradesMechanic extends SkillMechanic implements ITargetedEntitySkill {

    // Read from the "realTrade" or "real" key and defaults to true.
    boolean realTrade;
    public OpenTradesMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // The thread level is set on the inherited field rather than through an overridden getter.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        this.realTrade = mlc.getBoolean(new String[] { "realTrade", "real"}, true);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity abstractTarget) {

        // Check if target is player and caster is villager
        if (abstractTarget.getBukkitEntity() instanceof Player player
                && data.getCaster().getEntity().getBukkitEntity() instanceof Villager villager) {

            // Passing true as the force argument opens the trade screen even if another player is
            // already trading with this villager.
            if (this.realTrade) player.openMerchant(villager, true);
            else {
                // The standalone merchant is titled with the villager's custom name and given the
                // villager's current recipe list, so the player trades with it rather than with
                // the villager.
                Merchant fakeMerchant = Bukkit.createMerchant(villager.customName());
                fakeMerchant.setRecipes(villager.getRecipes());
                player.openMerchant(fakeMerchant, true);
            }
        }
        return SkillResult.SUCCESS;
    }
}
