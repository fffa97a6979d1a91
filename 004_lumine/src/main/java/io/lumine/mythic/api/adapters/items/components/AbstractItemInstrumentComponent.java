/*
 * Reads an instrument name from an item's config, turns it into a namespaced key and hands this
 * component to the item stack when the item is built. The constructor leaves instrumentKey null
 * when neither config key is set or the name fails to parse. apply passes the component with the
 * drop metadata to the stack's applyInstrumentComponent.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Locale;

import lombok.Data;

import net.kyori.adventure.key.Key;

@Data
public class AbstractItemInstrumentComponent implements AbstractItemComponent {

    public static final String KEY_INSTRUMENT = "Instrument";
    public static final String KEY_INSTRUMENT_OPTIONS = "Options.Instrument";

    private Key instrumentKey;

    public AbstractItemInstrumentComponent(MythicItem mythicItem, MythicConfig config) {
        String instrument = config.getString(new String[] { KEY_INSTRUMENT, KEY_INSTRUMENT_OPTIONS }, null);
        if (instrument == null)
            return;

        // Locale.ROOT keeps lowercasing free of locale rules such as the Turkish dotted I, and
        // Key.key rejects uppercase characters.
        instrument = instrument.toLowerCase(Locale.ROOT);
        // A bare name such as "Foo" becomes "minecraft:foo"; a value that already has a colon,
        // such as "custom:horn", keeps its own namespace.
        if (!instrument.contains(":"))
            instrument = "minecraft:" + instrument;

        try {
            this.instrumentKey = Key.key(instrument);
        } catch (IllegalArgumentException ex) {
            // The failure is only logged, so the item still loads with a null key.
            MythicLogger.errorItemConfig(mythicItem, config, "Invalid Instrument '" + instrument + "'");
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyInstrumentComponent(dropMetadata, this);
    }
}
