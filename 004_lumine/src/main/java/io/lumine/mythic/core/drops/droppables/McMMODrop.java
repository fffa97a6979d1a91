/*
 * Grants mcMMO skill experience as an intangible drop and builds its chat line. The skill comes
 * from the inherited dropVar. giveDrop and getRewardMessage each check at call time that a plugin
 * named mcMMO is loaded and that dropVar is set, and otherwise they give nothing and return no
 * message.
 */
package io.lumine.mythic.core.drops.droppables;

import com.gmail.nossr50.api.ExperienceAPI;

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
 * Experience of the mcMMO plugin in the skill the drop's variable names (mcmmo-exp:SWORDS). Without mcMMO on the
 * server, or without a skill, the drop gives nothing.
 */
public class McMMODrop extends Drop implements IIntangibleDrop, IMessagingDrop {

    public McMMODrop(String line, MythicLineConfig config) {
        super(line, config);
    }

    @Override
    public void giveDrop(AbstractPlayer player, DropMetadata metadata, double amount) {
        if (Bukkit.getPluginManager().getPlugin("mcMMO") == null || this.dropVar == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.INFO, "mcMMO is not installed or no skill is named; McMMODrop of {0} skipped", amount);
            return;
        }
        MythicLogger.debug(MythicLogger.DebugLevel.INFO, "mcMMO experience {0} for {1}", amount, player.getName());
        // The amount is truncated to an int before it reaches mcMMO, with PVE as the reason, so
        // 7.9 grants 7.
        ExperienceAPI.addXP(BukkitAdapter.adapt(player), this.dropVar, (int) amount, "PVE");
    }

    @Override
    public String getRewardMessage(DropMetadata metadata, double amount) {
        if (!ConfigExecutor.compatMcMMOShowXPMessage || Bukkit.getPluginManager().getPlugin("mcMMO") == null || this.dropVar == null) {
            return null;
        }
        // With no format configured, the default text names the skill, so mcmmo-exp:SWORDS with 5
        // reads You received 5 SWORDS experience.
        return VaultDrop.rewardMessage(metadata, ConfigExecutor.compatMcMMOXPMessageFormat, "You received <drops.xp> " + this.dropVar + " experience",
                "<drops.xp>", String.valueOf((int) amount));
    }
}
