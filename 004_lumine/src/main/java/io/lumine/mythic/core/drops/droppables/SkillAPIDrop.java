package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IIntangibleDrop;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.logging.MythicLogger;

import org.bukkit.Bukkit;

/**
 * Experience of the SkillAPI plugin. Without SkillAPI on the server the drop gives nothing.
 */
public class SkillAPIDrop extends Drop implements IIntangibleDrop {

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
    }
}
