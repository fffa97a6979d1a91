package io.lumine.mythic.core.volatilecode.disabled;

import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;

import org.bukkit.entity.Player;

/**
 * No packet hooks: players are neither injected nor ejected.
 */
public class VolatilePacketHandlerDisabled implements VolatilePacketHandler {

    /**
     * Both calls do nothing, so they may be made any number of times for any player.
     */
    @Override
    public void injectPlayer(Player player) {
    }

    @Override
    public void ejectPlayer(Player player) {
    }
}
