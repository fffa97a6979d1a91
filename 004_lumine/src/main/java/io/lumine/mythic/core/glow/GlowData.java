package io.lumine.mythic.core.glow;

import io.lumine.mythic.api.adapters.AbstractPlayer;

import java.util.Map;
import java.util.UUID;

/**
 * The glow colour of one entity for each player that sees it glow, keyed by the player's id.
 */
public record GlowData(Map<UUID, GlowColor> data) {

    public void set(AbstractPlayer receiver, GlowColor color) {
        // The map must be mutable. Each player keeps at most one colour; setting again replaces
        // it.
        data.put(receiver.getUniqueId(), color);
    }

    public void remove(AbstractPlayer receiver) {
        data.remove(receiver.getUniqueId());
    }

    /**
     * The colour the player sees; null when the entity does not glow for the player.
     */
    public GlowColor get(UUID player) {
        return data.get(player);
    }
}
