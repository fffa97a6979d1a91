/*
 * Reads an optional cooldown group key and an optional duration in seconds from the item config,
 * then passes itself to the stack adapter on apply.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

import org.bukkit.NamespacedKey;

@Data
public class AbstractItemUseCooldownComponent implements AbstractItemComponent {
    private NamespacedKey cooldownGroup;
    /**
     * Stays null when CooldownSeconds is unset, so an absent value is distinguishable from 0.
     */
    private Integer cooldownSeconds;

    public AbstractItemUseCooldownComponent(MythicItem item, MythicConfig config) {
        var cd = config.getString("CooldownGroup");
        if (cd != null) {
            // A bare name gets the minecraft namespace, e.g. "pearls" becomes "minecraft:pearls",
            // while "myplugin:group" is kept as written.
            if (!cd.contains(":")) {
                cd = "minecraft:" + cd;
            }

            this.cooldownGroup = NamespacedKey.fromString(cd);
        }

        if (config.isSet("CooldownSeconds")) {
            this.cooldownSeconds = config.getInt("CooldownSeconds");
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyUseCooldownComponent(this);
    }
}
