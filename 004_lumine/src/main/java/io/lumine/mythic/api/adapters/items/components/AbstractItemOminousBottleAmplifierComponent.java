/*
 * Reads an ominous bottle amplifier from either of two config keys, resets out-of-range values to
 * 0, and passes itself to the item stack adapter on apply.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Data;

@Data
public class AbstractItemOminousBottleAmplifierComponent implements AbstractItemComponent {
    private Integer amplifier;

    public AbstractItemOminousBottleAmplifierComponent(MythicItem item, MythicConfig c) {
        // OminousBottleAmplifier wins when both keys are set. With neither key, amplifier stays
        // null and the range check below is skipped.
        if (c.isSet("OminousBottleAmplifier"))
            this.amplifier = c.getInteger("OminousBottleAmplifier");
        else if (c.isSet("OminousBottle.Amplifier"))
            this.amplifier = c.getInteger("OminousBottle.Amplifier");
        // Out-of-range values go to 0, not to the nearest bound, so 7 becomes 0 rather than 4.
        if (this.amplifier != null && (this.amplifier < 0 || this.amplifier > 4)) {
            MythicLogger.errorGenericConfig(c, "OminousBottleAmplifier must be between 0 and 4, using 0 instead");
            this.amplifier = 0;
        }
    }

    @Override
    public void apply(MythicItem item, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyOminousBottleAmplifierComponent(dropMetadata, this);
    }
}
