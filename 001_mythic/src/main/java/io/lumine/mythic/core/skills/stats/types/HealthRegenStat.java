/*
 * Heals players on a repeating sync task started in initialize. Frequency, default 60, serves as
 * both the first delay and the repeat period. Each run, doHealing walks every known player profile
 * and adds that player's value of this stat to their health, capped at max health. isApplicable
 * limits the stat to players.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.IntProp;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;

/**
 * Simply regenerates health for players
 */
public class HealthRegenStat extends StatType {
    private static final IntProp FREQUENCY = Property.Int(Scope.STATS, "Frequency", 60);

    public HealthRegenStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);

        // The same value serves as initial delay and period, and the task is handed to this stat
        // through bindWith.
        int frequency = FREQUENCY.fget(getScope(), this);

        // Schedule stat to heal repeatedly
        Schedulers.sync()
                .runRepeating(this::doHealing, frequency, frequency)
                .bindWith(this);
    }

    @Override
    public boolean isApplicable(AbstractEntity entity) {
        return entity.isPlayer();
    }

    private void doHealing() {
        for (PlayerData profile : MythicBukkit.inst().getPlayerManager().getKnownProfiles()) {
            AbstractPlayer player = profile.getEntity();
            // Offline, dead or missing players are skipped, as are profiles without a registry or
            // with a zero or negative stat value.
            if (player == null || !player.isOnline() || player.isDead()) {
                continue;
            }

            StatRegistry registry = profile.getStatRegistry();
            if (registry == null) {
                continue;
            }

            double amount = registry.get(this);
            if (amount <= 0) {
                continue;
            }

            double health = player.getHealth();
            double max = player.getMaxHealth();
            if (health >= max) {
                continue;
            }

            // Example: health 17, max 20 and regen 5 give 20, not 22.
            player.setHealth(Math.min(health + amount, max));
        }
    }
}
