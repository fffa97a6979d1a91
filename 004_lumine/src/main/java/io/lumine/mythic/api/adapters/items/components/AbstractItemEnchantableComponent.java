/*
 * Reads an enchantability number from one of two config paths when the item loads, keeps it in
 * range, and passes the component to the item stack adapter in apply.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Data;

/**
 * How well the item enchants at an enchanting table (Enchantable or Enchantable.Value); null
 * when unset. The value must be positive.
 */
@Data
public class AbstractItemEnchantableComponent implements AbstractItemComponent {
    private Integer value;

    public AbstractItemEnchantableComponent(MythicItem item, MythicConfig config) {
        // The nested path is checked first, so it wins when both are set. When neither is set,
        // value stays null and the range check below does nothing.
        if (config.isSet("Enchantable.Value")) {
            this.value = config.getInteger("Enchantable.Value");
        } else if (config.isSet("Enchantable")) {
            this.value = config.getInteger("Enchantable");
        }
        // Out-of-range values are logged and clamped, so 0 and -3 both become 1. The adapter
        // therefore only ever sees null or a number of at least 1.
        if (this.value != null && this.value < 1) {
            MythicLogger.errorGenericConfig(config, "Enchantable must be greater than 0, using 1 instead");
            this.value = 1;
        }
    }

    @Override
    public void apply(MythicItem item, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyEnchantableComponent(dropMetadata, this);
    }
}
