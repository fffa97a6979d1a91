/*
 * Placeholder keyword "model" returns the item's model as text by calling toString on the result
 * of getItemModel, so that call has to return a non-null value.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "model")
public class ModelMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, String> {
    @Override
    public String extract(MetaKeywords.ExtractionHandler<BukkitItemStack, String> handler) {
        return handler.value().getItemModel().toString();
    }
}
