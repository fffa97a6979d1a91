/*
 * Component with no settings: the constructor reads nothing from the item or config, and applying
 * it passes the component and the drop metadata to the item stack adapter's death-protection
 * handler.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

@Data
public class AbstractItemDeathProtectionComponent implements AbstractItemComponent {
    public AbstractItemDeathProtectionComponent(MythicItem mythicItem, MythicConfig config) {

    }
    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyDeathProtectionComponent(dropMetadata, this);
    }
}
