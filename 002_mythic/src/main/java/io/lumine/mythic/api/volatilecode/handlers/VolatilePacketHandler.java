/*
 * Hooks players into and out of packet handling; the three event-enabling hooks do nothing unless
 * overridden.
 */
package io.lumine.mythic.api.volatilecode.handlers;

import org.bukkit.entity.Player;

public interface VolatilePacketHandler {

    void injectPlayer(Player player);

    void ejectPlayer(Player player);

    default void enablePlayerActionEvent() {
    }

    default void enablePacketItemDataEvent() {
    }

    default void enablePlayerBlockDestructionEvent() {
    }
}
