package io.lumine.mythic.api.holograms;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;

import java.util.Collection;
import java.util.function.Supplier;

/**
 * Makes holograms through the provider in use, and keeps which holograms ride on which entity.
 * The create methods return null when no provider is available.
 */
public interface HologramManager {

    /**
     * The create methods return null when no provider is available.
     */
    boolean isActive();

    IHologram createHologram(String name, AbstractLocation location);

    IHologram createHologram(String name, AbstractLocation location, String text);

    /**
     * With an entity, the hologram rides on that entity.
     */
    IHologram createHologram(AbstractEntity entity, PacketTextDisplay.PacketTextDisplayBuilder options);

    IHologram createHologram(AbstractEntity entity, String text, PacketTextDisplay.PacketTextDisplayBuilder options);

    IHologram createHologram(AbstractLocation location, String text, PacketTextDisplay.PacketTextDisplayBuilder options);

    IHologram createHologram(Supplier<Collection<AbstractPlayer>> audience, AbstractEntity entity, String text, PacketTextDisplay.PacketTextDisplayBuilder options);

    IHologram createHologram(Supplier<Collection<AbstractPlayer>> audience, AbstractLocation location, String text, PacketTextDisplay.PacketTextDisplayBuilder options);

    /**
     * Records that the hologram entity rides on the vehicle entity.
     */
    void registerAttachedHologram(int entity, int hologram);

    /**
     * Undoes registerAttachedHologram for the same pair of entity ids.
     */
    void unregisterAttachedHologram(int entity, int hologram);

    /**
     * The ids of the holograms riding on the vehicle; null when there are none.
     */
    Collection<Integer> getAttachedHolograms(int vehicleId);
}
