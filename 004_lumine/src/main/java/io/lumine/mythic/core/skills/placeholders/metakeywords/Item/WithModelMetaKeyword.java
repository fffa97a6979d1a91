/*
 * Placeholder keyword "withModel" sets an item's model to a NamespacedKey built from the NAMESPACE
 * attribute (position 1) and the VALUE attribute (position 2). It returns whatever the adapter's
 * itemModel call gives back.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import org.bukkit.NamespacedKey;

@MythicMetaKeyword(name = "withModel")
public class WithModelMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, BukkitItemStack> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute NAMESPACE = CommonAttributes.NAMESPACE;

    @MythicMetaKeywordAttribute(index = 2)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    @Override
    public BukkitItemStack extract(MetaKeywords.ExtractionHandler<BukkitItemStack, BukkitItemStack> handler) {
        // For example, namespace "pack" and value "sword" form the key pack:sword. Text that the
        // NamespacedKey constructor rejects throws IllegalArgumentException before itemModel is
        // called.
        return handler.value().itemModel(new NamespacedKey(handler.getString(NAMESPACE), handler.getString(VALUE)));
    }
}
