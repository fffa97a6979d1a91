package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;

import java.util.Collection;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Shows one packet-only entity to a set of players: spawns it for them, sends its changes, and
 * removes it again.
 */
public interface IPacketEntityRenderer {

    /**
     * BasePacketEntity.getEntityId creates the renderer, if needed, just to read this.
     */
    int getEntityId();

    UUID getUniqueId();

    /**
     * Shows the entity to one player.
     */
    void spawn(AbstractPlayer player);

    /**
     * Shows the entity to these players only.
     */
    void spawn(Collection<AbstractPlayer> audience);

    /**
     * Shows the entity to the players the supplier gives; updateRenderedPlayers asks it again.
     */
    void spawn(Supplier<Collection<AbstractPlayer>> audience);

    /**
     * Shows the entity to the players already riding on the mount.
     */
    void spawnWithMount(Collection<AbstractPlayer> audience, IPacketEntityRenderer mount);

    /**
     * Spawns the entity for players of the audience that came into range and removes it for
     * those that left.
     */
    void updateRenderedPlayers();

    Collection<AbstractPlayer> getRenderedPlayers();

    /**
     * BasePacketEntity calls this at creation only when its initial distance is positive.
     */
    void setCullingDistance(double distance);

    double getCullingDistance();

    void addPassenger(IPacketEntityRenderer passenger);

    void removePassenger(IPacketEntityRenderer passenger);

    /**
     * Puts this entity on a real entity as its passenger.
     */
    void mountEntity(AbstractEntity vehicle);

    /**
     * Sends the changed position and data to every viewer.
     */
    void update();

    /**
     * Removes the entity for every viewer.
     */
    void despawn();
}
