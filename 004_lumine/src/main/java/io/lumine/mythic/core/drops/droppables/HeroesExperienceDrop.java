/*
 * Grants Heroes experience as an intangible drop and builds the chat line that announces it. Both
 * giveDrop and getRewardMessage ask enabled() on each call, so the drop gives nothing and shows
 * nothing until the config switch is on and a plugin named Heroes is loaded.
 */
package io.lumine.mythic.core.drops.droppables;

import com.herocraftonline.heroes.Heroes;
import com.herocraftonline.heroes.characters.classes.HeroClass.ExperienceType;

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
import org.bukkit.entity.Player;

/**
 * Experience of the Heroes plugin. Without Heroes on the server, or with Compatibility.Heroes.Enabled false, the
 * drop gives nothing.
 */
public class HeroesExperienceDrop extends Drop implements IIntangibleDrop, IMessagingDrop {

    public HeroesExperienceDrop(String line, MythicLineConfig config) {
        super(line, config);
    }

    /**
     * True only when the config flag is set and the plugin manager finds a plugin named Heroes; if
     * either is missing, the drop does nothing.
     */
    private static boolean enabled() {
        return ConfigExecutor.compatHeroesXPEnable && Bukkit.getPluginManager().getPlugin("Heroes") != null;
    }

    @Override
    public void giveDrop(AbstractPlayer player, DropMetadata metadata, double amount) {
        if (!enabled()) {
            MythicLogger.debug(MythicLogger.DebugLevel.INFO, "Heroes is not installed or enabled; HeroesExperienceDrop of {0} skipped", amount);
            return;
        }
        MythicLogger.debug(MythicLogger.DebugLevel.INFO, "Heroes experience {0} for {1}", amount, player.getName());
        final Player bukkitPlayer = BukkitAdapter.adapt(player);
        // The full double goes to Heroes as kill experience at the player's location, while the
        // message below truncates it, so 12.7 is granted as 12.7 but shown as 12.
        Heroes.getInstance().getCharacterManager().getHero(bukkitPlayer).gainExp(amount, ExperienceType.KILLING, bukkitPlayer.getLocation());
    }

    @Override
    public String getRewardMessage(DropMetadata metadata, double amount) {
        // Null means no message; it is returned when the message is switched off or Heroes is not
        // active.
        if (!ConfigExecutor.compatHeroesShowXPMessage || !enabled()) {
            return null;
        }
        return VaultDrop.rewardMessage(metadata, ConfigExecutor.compatHeroesXPMessageFormat, "You received <drops.xp> Heroes experience",
                "<drops.xp>", String.valueOf((int) amount));
    }
}
