/*
 * Builds a Paper death protection component whose consume effects come from the ConsumeEffects
 * list of the given config, each line parsed by the consumable component's shared parser.
 */
package io.lumine.mythic.paper.adapters.item.components.consumable;

import io.lumine.mythic.api.adapters.items.components.AbstractItemDeathProtectionComponent;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.core.items.MythicItem;
import io.papermc.paper.datacomponent.item.consumable.ConsumeEffect;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Implementation for the ItemDeathProtectionComponent for Paper
 */
public class PaperItemDeathProtectionComponent extends AbstractItemDeathProtectionComponent {

    /**
     * Null when ConsumeEffects is not set; lines whose potion type is unknown are left out.
     */
    @Getter
    private List<ConsumeEffect> consumeEffects;

    public PaperItemDeathProtectionComponent(MythicItem mythicItem, MythicConfig config) {
        super(mythicItem, config);

        // The path has no Consumable prefix, unlike the consumable component, so the list sits
        // directly in the config passed in.
        if (config.isSet("ConsumeEffects")) {
            this.consumeEffects = new ArrayList<>();
            for (String line : config.getStringList("ConsumeEffects")) {
                ConsumeEffect effect = PaperItemConsumableComponent.getConsumableEffect(line);
                if (effect != null) {
                    consumeEffects.add(effect);
                }
            }
        }
    }
}
