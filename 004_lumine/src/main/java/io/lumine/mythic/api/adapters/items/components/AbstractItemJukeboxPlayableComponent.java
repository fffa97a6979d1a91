/*
 * Reads a song key from an item's config, normalizes it to a namespaced key and hands this
 * component to the item stack's applyJukeboxPlayableComponent when the item is built. The steps
 * match the instrument component: lowercase, add the "minecraft" namespace when none is given,
 * then parse. songKey stays null when no value is set or parsing fails.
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
public class AbstractItemJukeboxPlayableComponent implements AbstractItemComponent {

    private Key songKey;

    public AbstractItemJukeboxPlayableComponent(MythicItem mythicItem, MythicConfig config) {
        String songKeyName = config.getString(new String[] { "JukeboxPlayable", "Options.JukeboxPlayable" }, null);
        if (songKeyName == null)
            return;

        // Lowercasing comes before the colon check and the parse, so "Disc_A" ends up as
        // "minecraft:disc_a".
        songKeyName = songKeyName.toLowerCase(Locale.ROOT);
        if (!songKeyName.contains(":"))
            songKeyName = "minecraft:" + songKeyName;

        try {
            this.songKey = Key.key(songKeyName);
        } catch (IllegalArgumentException ex) {
            // The invalid key is logged with the item and config, and construction continues with
            // songKey left null.
            MythicLogger.errorItemConfig(mythicItem, config, "Invalid JukeboxPlayable song key '" + songKeyName + "'");
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyJukeboxPlayableComponent(dropMetadata, this);
    }
}
