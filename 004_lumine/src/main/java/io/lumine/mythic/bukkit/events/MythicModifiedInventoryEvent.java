/*
 * Event pairing the skill caster with the player whose inventory was changed; both are fixed at
 * construction, and it has no cancel flag because the change has already happened.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.skills.SkillCaster;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires after a skill has changed a player's inventory (items taken, consumed, stolen or
 * enchanted).
 */
public class MythicModifiedInventoryEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    /**
     * Typed as SkillCaster rather than Player, so listeners should not assume the caster is the
     * player whose inventory changed.
     */
    private final SkillCaster caster;
    private final Player player;

    public MythicModifiedInventoryEvent(SkillCaster caster, Player player) {
        this.caster = caster;
        this.player = player;
    }

    public SkillCaster getCaster() {
        return caster;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
