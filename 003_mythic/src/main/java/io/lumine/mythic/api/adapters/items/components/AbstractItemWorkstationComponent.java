/*
 * Describes one workstation stat (compost layers, cooking fuel burn time or brewing fuel uses),
 * chosen by Kind. It keeps the stat's value and optional speed multiplier as raw strings for the
 * item stack adapter to interpret when applied.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;
import lombok.Getter;

/**
 * A single configured workstation stat: the three shapes differ only in the section and value key.
 */
@Data
public class AbstractItemWorkstationComponent implements AbstractItemComponent {

    /** Which workstation stat this instance represents. */
    public enum Kind {
        /**
         * Each kind pairs a section name with the key its value is read from; for example,
         * COOKING_FUEL reads BurnTime.
         */
        COMPOSTABLE("Compostable", "Layers"),
        COOKING_FUEL("CookingFuel", "BurnTime"),
        BREWING_FUEL("BrewingFuel", "Uses");

        @Getter
        private final String section;
        @Getter
        private final String valueKey;

        Kind(final String section, final String valueKey) {
            this.section = section;
            this.valueKey = valueKey;
        }
    }

    private final Kind kind;
    /**
     * Both strings are kept unparsed and are null when their key is absent.
     */
    private final String value;
    private final String speedMultiplier;

    public AbstractItemWorkstationComponent(final MythicConfig config, final Kind kind) {
        this.kind = kind;
        // Keys are read directly from config, not under the kind's section name.
        this.value = config.getString(kind.getValueKey(), null);
        this.speedMultiplier = config.getString("SpeedMultiplier", null);
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack item) {
        item.applyWorkstationComponent(dropMetadata, this);
    }
}
