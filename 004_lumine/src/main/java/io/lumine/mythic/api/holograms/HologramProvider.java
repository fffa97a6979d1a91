package io.lumine.mythic.api.holograms;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;

import java.util.Collection;
import java.util.function.Supplier;

/**
 * Makes holograms: text displays of the server, or another hologram plugin. The forms with an
 * audience or display options fall back to the plainer forms when a provider has no use for them.
 */
public interface HologramProvider {

    /**
     * The base form; the defaults below end here or at the entity form.
     */
    IHologram createHologram(String name, AbstractLocation location, String text);

    /**
     * A hologram riding on the entity.
     */
    IHologram createHologram(AbstractEntity entity, String text, PacketTextDisplay.PacketTextDisplayBuilder options);

    default IHologram createHologram(Supplier<Collection<AbstractPlayer>> audience, AbstractEntity entity, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        // The audience is ignored; the hologram is made as the entity form makes it.
        return createHologram(entity, text, options);
    }

    default IHologram createHologram(AbstractLocation location, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        // The options are dropped and every such hologram gets the fixed name "#MythicHologram".
        return createHologram("#MythicHologram", location, text);
    }

    default IHologram createHologram(Supplier<Collection<AbstractPlayer>> audience, AbstractLocation location, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        // The audience is ignored; this goes through the options form, so overriding that one
        // changes both.
        return createHologram(location, text, options);
    }

    /**
     * Removes every hologram this provider made.
     */
    void cleanup();
}
