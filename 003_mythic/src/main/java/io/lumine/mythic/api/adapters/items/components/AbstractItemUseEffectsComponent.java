/*
 * Reads the optional UseEffects settings (sprinting while using, interaction vibrations and a
 * speed multiplier) and forwards them with the drop context to the item stack adapter. Unset keys
 * stay null.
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
 * Flat structure
 */
@Data
public class AbstractItemUseEffectsComponent implements AbstractItemComponent {
    private Boolean canSprint;
    private Boolean interactVibrations;
    private Float speedMultiplier;

    public AbstractItemUseEffectsComponent(MythicItem mythicItem, MythicConfig config) {
        if (config.isSet("CanSprint")) {
            this.canSprint = config.getBoolean("CanSprint");
        }
        if (config.isSet("InteractVibrations")) {
            this.interactVibrations = config.getBoolean("InteractVibrations");
        }
        if (config.isSet("SpeedMultiplier")) {
            this.speedMultiplier = config.getFloat("SpeedMultiplier");
            // Out-of-range values are logged and clamped into [0, 1]; for example, 1.5 becomes 1.0
            // and -0.2 becomes 0.0.
            if (this.speedMultiplier < 0 || this.speedMultiplier > 1) {
                MythicLogger.errorGenericConfig(config, "UseEffects.SpeedMultiplier must be between 0 and 1, clamping");
                this.speedMultiplier = Math.max(0, Math.min(1, this.speedMultiplier));
            }
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack item) {
        item.applyUseEffectsComponent(dropMetadata, this);
    }
}
