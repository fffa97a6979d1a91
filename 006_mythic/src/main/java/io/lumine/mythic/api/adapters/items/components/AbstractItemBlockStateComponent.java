/*
 * Builds a map of block state properties from the BlockStates config lines and, when applied,
 * passes itself and the drop metadata to the item stack adapter.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

@Getter
public class AbstractItemBlockStateComponent implements AbstractItemComponent {
    private final Map<String, String> states = new HashMap<>();

    public AbstractItemBlockStateComponent(MythicItem mythicItem, MythicConfig config) {
        for (String line : config.getStringList("BlockStates")) {
            // Splits on single spaces, so "facing north" stores facing=north, words after the
            // second are ignored, "facing  north" stores an empty value, lines with fewer than two
            // parts are skipped, and a repeated key keeps its last value.
            final String[] split = line.split(" ");
            if (split.length < 2)
                continue;
            final String key = split[0];
            final String value = split[1];
            states.put(key, value);
        }
    }
    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyBlockStateComponent(dropMetadata, this);
    }

}
