/*
 * Turns the BreakSound string into an Adventure Key when the item config loads. apply later hands
 * the component to the item stack adapter, which applies the sound.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Data;

import net.kyori.adventure.key.InvalidKeyException;
import net.kyori.adventure.key.Key;

/**
 * The sound key of the BreakSound option; a key without a namespace gets "minecraft:". Null when unset
 * or invalid.
 */
@Data
public class AbstractItemBreakSoundComponent implements AbstractItemComponent {
    private Key key;

    public AbstractItemBreakSoundComponent(MythicItem item, MythicConfig config) {
        String sound = config.getString("BreakSound", null);
        if (sound == null) {
            return;
        }
        try {
            // Lowercasing first lets mixed-case values such as "Entity.Item.Break" pass Key's
            // character rules, which reject uppercase letters. A bad key is only logged, so the
            // item still loads, just without the sound.
            this.key = Key.key(sound.toLowerCase());
        } catch (InvalidKeyException ex) {
            MythicLogger.errorGenericConfig(config, "Invalid BreakSound key: " + sound);
        }
    }

    @Override
    public void apply(MythicItem item, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyBreakSoundComponent(dropMetadata, this);
    }
}
