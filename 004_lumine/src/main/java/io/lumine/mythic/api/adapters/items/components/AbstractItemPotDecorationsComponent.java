/*
 * Reads the four decoration sides of a pot from config and passes itself to the item stack adapter
 * on apply. It accepts either a four-entry list or separate Back/Left/Right/Front keys, and every
 * value goes through normalizeNamespacedKey.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.List;

import lombok.Data;

@Data
public class AbstractItemPotDecorationsComponent implements AbstractItemComponent {
    private String back;
    private String left;
    private String right;
    private String front;

    public AbstractItemPotDecorationsComponent(MythicItem item, MythicConfig c) {
        // When PotDecorations is not a list, list is null and the code goes straight to the
        // named-key form.
        List<String> list = c.isList("PotDecorations") ? c.getStringList("PotDecorations") : null;
        // List order is fixed as back, left, right, front, so [a, b, c, d] sets back to a and
        // front to d.
        if (list != null && list.size() == 4) {
            this.back = MythicConfig.normalizeNamespacedKey(list.get(0));
            this.left = MythicConfig.normalizeNamespacedKey(list.get(1));
            this.right = MythicConfig.normalizeNamespacedKey(list.get(2));
            this.front = MythicConfig.normalizeNamespacedKey(list.get(3));
            return;
        }
        // A list of any other non-zero length is reported and then ignored in favour of the named
        // keys. An empty list falls through without an error.
        if (list != null && !list.isEmpty())
            MythicLogger.errorGenericConfig(c, "PotDecorations must have exactly 4 entries (back, left, right, front)");
        // Each named key that is absent passes null into normalizeNamespacedKey.
        this.back = MythicConfig.normalizeNamespacedKey(c.getString("PotDecorations.Back", null));
        this.left = MythicConfig.normalizeNamespacedKey(c.getString("PotDecorations.Left", null));
        this.right = MythicConfig.normalizeNamespacedKey(c.getString("PotDecorations.Right", null));
        this.front = MythicConfig.normalizeNamespacedKey(c.getString("PotDecorations.Front", null));
    }

    @Override
    public void apply(MythicItem item, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyPotDecorationsComponent(dropMetadata, this);
    }
}
