package io.lumine.mythic.api.volatilecode.handlers;

import org.bukkit.entity.Player;

/**
 * Packet hooks attached per player; injectPlayer and ejectPlayer are expected to be called as a
 * pair.
 */
public interface VolatilePacketHandler {

    void injectPlayer(Player player);

    void ejectPlayer(Player player);

    /*
     * Enables the player action event; does nothing by default
     */
    default void enablePlayerActionEvent() {
    }

    /*
     * Enables the player block destruction event; does nothing by default
     */
    default void enablePlayerBlockDestructionEvent() {
    }

}
