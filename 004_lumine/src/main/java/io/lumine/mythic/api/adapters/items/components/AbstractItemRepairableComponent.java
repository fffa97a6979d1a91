/*
 * Reads the Repairable setting, given either as a list or as one string, into a list of trimmed,
 * non-blank type names. When applied, it passes itself and the drop metadata to the item stack's
 * applyRepairableComponent.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
public class AbstractItemRepairableComponent implements AbstractItemComponent {
    /**
     * Stays an empty list when Repairable is absent or lists nothing.
     */
    private List<String> itemTypes = Collections.emptyList();

    public AbstractItemRepairableComponent(MythicItem mythicItem, MythicConfig config) {
        List<String> items = null;
        if (config.isList("Repairable"))
            items = config.getStringList("Repairable");
        else if (config.isSet("Repairable"))
            items = List.of(config.getString("Repairable"));

        if (items == null || items.isEmpty()) return;

        // Null entries are dropped and whitespace trimmed before blanks are removed, so [" STONE
        // ", "  "] becomes ["STONE"].
        itemTypes = items.stream().filter(Objects::nonNull).map(String::trim).filter(s -> !s.isEmpty()).toList();
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyRepairableComponent(dropMetadata, this);
    }

}
