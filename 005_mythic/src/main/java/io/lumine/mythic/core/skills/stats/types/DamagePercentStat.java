/*
 * Stat that applies only to players. On load it subscribes to damage events, and for each event
 * whose caster entity is a player it looks up the attacker's value of this stat through getStat.
 */
package io.lumine.mythic.core.skills.stats.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.events.MythicDamageEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;

public class DamagePercentStat extends StatType {

    public DamagePercentStat(String key) {
        super(key);
    }

    @Override
    protected void load(StatExecutor manager) {

        // The filter runs before the handler, so asPlayer in the handler only ever receives player
        // entities.
        Events.subscribe(MythicDamageEvent.class)
                .filter(event -> this.isApplicable(event.getCaster().getEntity()))
                .handler(event -> {
                    AbstractPlayer attacker = event.getCaster().getEntity().asPlayer();
                    this.getStat(attacker);
                });
    }

    @Override
    public boolean isApplicable(AbstractEntity entity) {
        return entity.isPlayer();
    }
}
