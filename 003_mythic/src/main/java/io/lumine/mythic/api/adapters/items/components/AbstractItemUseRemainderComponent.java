/*
 * Holds the item that is left behind after use, given either as a section with Item and Amount
 * keys or as a single string at UseRemainder or Options.UseRemainder. The adapter receives this
 * component and can call resolveRemainderItem with a drop context. That call evaluates the
 * placeholders, looks up the named item and sets its stack size.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Data;

import org.bukkit.inventory.ItemStack;

/**
 * Represents the `UseRemainder` section of item definitions.
 */
@Data
public class AbstractItemUseRemainderComponent implements AbstractItemComponent {

    private PlaceholderString remainderItemName;
    private PlaceholderInt amount;

    public AbstractItemUseRemainderComponent(MythicItem mythicItem, MythicConfig config) {

        // A top-level UseRemainder section takes precedence; otherwise Options.UseRemainder is
        // checked as a section.
        String section = config.isConfigurationSection("UseRemainder") ? "UseRemainder" : "Options.UseRemainder";
        if (config.isConfigurationSection(section)) {
            this.remainderItemName = config.getPlaceholderString(section + ".Item", null);
            // Amount defaults to "1" only in the section form.
            this.amount = config.getPlaceholderInt(section + ".Amount", "1");
        } else {
            // In the plain string form, amount stays null, so the resolved stack keeps the size
            // returned by the item manager.
            this.remainderItemName = config.getPlaceholderString(
                    new String[] { "UseRemainder", "Options.UseRemainder" },
                    null);
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack item) {
        item.applyUseRemainderComponent(dropMetadata, this);
    }

    /**
     * Resolves the remainder ItemStack for the current context, if one is configured.
     * @param dropMetadata the current context
     * @return the resolved remainder ItemStack, or null if not configured or not found
     */
    public ItemStack resolveRemainderItem(DropMetadata dropMetadata) {
        if (this.remainderItemName == null) {
            return null;
        }
        // The name is resolved against the drop context, so placeholders can pick a different item
        // each time.
        String remainderName = this.remainderItemName.get(dropMetadata);
        if (remainderName == null || remainderName.isEmpty()) {
            return null;
        }
        ItemStack remainderItem = MythicBukkit.inst().getItemManager().getItemStack(remainderName);
        // An unknown name is logged and null is returned; amount is applied only to a found stack.
        if (remainderItem == null) {
            MythicLogger.error("UseRemainder component item not found: {0}", remainderName);
        } else if (this.amount != null) {
            remainderItem.setAmount(this.amount.get(dropMetadata));
        }
        return remainderItem;
    }
}
