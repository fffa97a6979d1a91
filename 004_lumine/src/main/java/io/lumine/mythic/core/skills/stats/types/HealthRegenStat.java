/*
 * Heals players on a repeating timer. A stat-change listener stores each player's current stat
 * value in a concurrent map and removes the player when the value becomes zero. A quit listener
 * drops players who leave. A repeating sync task adds each stored amount to the player's health,
 * capped at max health. All three are bound to this stat with bindWith, and the map is the only
 * state they share.
 */
package io.lumine.mythic.core.skills.stats.types;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.events.MythicStatChangeEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.IntProp;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

import java.util.Map;

import org.bukkit.event.player.PlayerQuitEvent;

public class HealthRegenStat extends StatType {
    private static final IntProp FREQUENCY = Property.Int(Scope.STATS, "Frequency", 60);

    /**
     * Maps each player to the amount added on each healing cycle. The event handlers write to it
     * and doHealing iterates over it.
     */
    private Map<AbstractPlayer, Double> toHeal = Maps.newConcurrentMap();

    public HealthRegenStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        // Used as both the initial delay and the repeat period of the healing task. The default is
        // 60.
        final int frequency = FREQUENCY.fget(getScope(), this);

        // Only changes to this exact stat instance on player casters are handled. Changes to other
        // stats are filtered out here.
        Events.subscribe(MythicStatChangeEvent.class).filter(event -> event.getStat() == this)
            .filter(event -> event.getCaster().getEntity().isPlayer())
            .handler(event -> {
                final double value = event.getNewValue();
                // A zero value removes the player, so doHealing skips them. Any other value,
                // negative included, replaces the stored amount.
                if (value == 0) {
                    toHeal.remove(event.getCaster().getEntity().asPlayer());
                    return;
                }

                toHeal.put(event.getCaster().getEntity().asPlayer(), value);
            }).bindWith(this);
        // Removes players who quit so the map does not keep entries for them.
        Events.subscribe(PlayerQuitEvent.class)
            .handler(event -> toHeal.remove(BukkitAdapter.adapt(event.getPlayer())))
            .bindWith(this);
        Schedulers.sync().runRepeating(this::doHealing, frequency, frequency).bindWith(this);
    }

    @Override
    public boolean isApplicable(AbstractEntity entity) {
        // Restricts this stat to player entities.
        return entity.isPlayer();
    }

    private void doHealing() {
        for(final var entry : toHeal.entrySet()) {
            final AbstractPlayer player = entry.getKey();
            final Double amount = entry.getValue();

            // Dead players and players already at exactly max health are left untouched.
            if (player.isDead()) {
                continue;
            }

            final double health = player.getHealth();
            final double max = player.getMaxHealth();

            if (health == max) {
                continue;
            }

            // For example, health 18, max 20 and amount 5 gives 23, which is set as 20.
            final double newHealth = health+amount;
            player.setHealth(Math.min(newHealth, max));
        }
    }
}
