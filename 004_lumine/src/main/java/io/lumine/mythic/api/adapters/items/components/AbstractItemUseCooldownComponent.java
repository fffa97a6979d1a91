/*
 * Reads an optional cooldown group, normalized into a NamespacedKey, and an optional cooldown
 * length in seconds from the UseCooldown section. apply passes the component to the item stack.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

import org.bukkit.NamespacedKey;

import java.util.Locale;

@Data
public class AbstractItemUseCooldownComponent implements AbstractItemComponent {

    public static final String SECTION_KEY = "UseCooldown";
    public static final String KEY_COOLDOWN_GROUP = SECTION_KEY + ".CooldownGroup";
    public static final String KEY_COOLDOWN_SECONDS = SECTION_KEY + ".CooldownSeconds";

    private NamespacedKey cooldownGroup;

    private Float cooldownSeconds;

    public AbstractItemUseCooldownComponent(MythicItem mythicItem, MythicConfig config) {
        // No default is given, so a missing key leaves cooldownGroup null.
        String cooldownGroup = config.getString(KEY_COOLDOWN_GROUP);
        if (cooldownGroup != null) {
            // Example: " MyGroup " becomes "mygroup" and then "minecraft:mygroup", while
            // "custom:group" keeps its own namespace. Locale.ROOT keeps the lower-casing
            // independent of the server locale.
            cooldownGroup = cooldownGroup.trim().toLowerCase(Locale.ROOT);
            if (!cooldownGroup.contains(":")) {
                cooldownGroup = "minecraft:" + cooldownGroup;
            }
            this.cooldownGroup = NamespacedKey.fromString(cooldownGroup);
        }
        // Stays null when unset, so an absent value is distinct from 0 seconds.
        if (config.isSet(KEY_COOLDOWN_SECONDS)) {
            this.cooldownSeconds = config.getFloat(KEY_COOLDOWN_SECONDS);
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyUseCooldownComponent(this);
    }
}
