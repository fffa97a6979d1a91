/*
 * Carries optional consume settings for an item and, when applied, passes the component to the
 * item stack adapter; unlike the banner and block state components, it does not pass the drop
 * metadata.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

@Data
public class AbstractItemConsumableComponent implements AbstractItemComponent {
    /**
     * Every field stays null unless its key is set in config, so an unset value can be told apart
     * from an explicit one such as false or an empty string.
     */
    private Float consumeSeconds = null;
    private Boolean hasConsumeParticles = null;
    private String animation = null;
    private String sound = null;
    public AbstractItemConsumableComponent(MythicItem mythicItem, MythicConfig config) {
        if (config.isSet("ConsumeSeconds")) {
            // The getter fallbacks are used only inside these isSet branches; an absent key leaves
            // the field null rather than taking the fallback.
            consumeSeconds = config.getFloat("ConsumeSeconds", 1.6f);
        }
        if (config.isSet("HasParticles")) {
            hasConsumeParticles = config.getBoolean("HasParticles", true);
        }
        if (config.isSet("Animation")) {
            animation = config.getString("Animation", "");
        }
        if (config.isSet("Sound")) {
            sound = config.getString("Sound", "");
        }
    }
    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyConsumableComponent(this);
    }
}
