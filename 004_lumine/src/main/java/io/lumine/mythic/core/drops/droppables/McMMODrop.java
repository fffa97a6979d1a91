package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IIntangibleDrop;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.logging.MythicLogger;

import org.bukkit.Bukkit;

/**
 * Experience of the mcMMO plugin. Without mcMMO on the server the drop gives nothing.
 */
public class McMMODrop extends Drop implements IIntangibleDrop {

    public McMMODrop(String line, MythicLineConfig config) {
        super(line, config);
    }

    @Override
    public void giveDrop(AbstractPlayer player, DropMetadata metadata, double amount) {
        if (Bukkit.getPluginManager().getPlugin("mcMMO") == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.INFO, "mcMMO is not installed; McMMODrop of {0} skipped", amount);
            return;
        }
        MythicLogger.debug(MythicLogger.DebugLevel.INFO, "mcMMO experience {0} for {1}", amount, player.getName());
    }
}
