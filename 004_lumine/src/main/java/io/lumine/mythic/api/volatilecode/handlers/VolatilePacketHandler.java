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

    /*
     * Enables the packet item data event; does nothing by default
     */
    default void enablePacketItemDataEvent() {
    }

    /*
     * Moves the player on the server without a position packet to the client; does nothing by default
     */
    default void setPlayerPositionSilent(Player viewer, double x, double y, double z) {
    }

    /*
     * Spawns a camera entity that only the viewer sees and returns its id; -1, none spawned, by default
     */
    default int spawnFakeCamera(Player viewer, double x, double y, double z, float yaw, float pitch, int teleportDuration) {
        return -1;
    }

    /*
     * Moves the viewer's camera entity; does nothing by default
     */
    default void moveFakeCamera(Player viewer, int entityId, double x, double y, double z, float yaw, float pitch) {
    }

    /*
     * Removes the viewer's camera entity; does nothing by default
     */
    default void removeFakeCamera(Player viewer, int entityId) {
    }

}
