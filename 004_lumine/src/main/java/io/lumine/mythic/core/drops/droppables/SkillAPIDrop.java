/*
 * Grants SkillAPI class experience as an intangible drop and builds its chat line. Each call
 * checks again for a plugin named SkillAPI. Without it, giveDrop only logs a debug line and
 * getRewardMessage returns null, which it also does when the message is switched off in the
 * config.
 */
package io.lumine.mythic.core.drops.droppables;

import com.sucy.skill.SkillAPI;
import com.sucy.skill.api.enums.ExpSource;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IIntangibleDrop;
import io.lumine.mythic.api.drops.IMessagingDrop;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.logging.MythicLogger;

import org.bukkit.Bukkit;

/**
 * Experience of the SkillAPI plugin. Without SkillAPI on the server the drop gives nothing.
 */
public class SkillAPIDrop extends Drop implements IIntangibleDrop, IMessagingDrop {

    public SkillAPIDrop(String line, MythicLineConfig config) {
        super(line, config);
    }

    @Override
    public void giveDrop(AbstractPlayer player, DropMetadata metadata, double amount) {
        if (Bukkit.getPluginManager().getPlugin("SkillAPI") == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.INFO, "SkillAPI is not installed; SkillAPIDrop of {0} skipped", amount);
            return;
        }
        MythicLogger.debug(MythicLogger.DebugLevel.INFO, "SkillAPI experience {0} for {1}", amount, player.getName());
        // Unlike the message, the experience is not truncated: the full double is given, with the
        // mob source.
        SkillAPI.getPlayerData(BukkitAdapter.adapt(player)).giveExp(amount, ExpSource.MOB);
    }

    @Override
    public String getRewardMessage(DropMetadata metadata, double amount) {
        if (!ConfigExecutor.compatSkillAPIShowXPMessage || Bukkit.getPluginManager().getPlugin("SkillAPI") == null) {
            return null;
        }
        // An empty configured format falls back to the default text, and 4.6 is shown as 4 because
        // the shown amount is cast to int.
        return VaultDrop.rewardMessage(metadata, ConfigExecutor.compatSkillAPIXPMessageFormat, "You received <drops.xp> SkillAPI experience",
                "<drops.xp>", String.valueOf((int) amount));
    }
}
