/*
 * Placeholder keyword "withCustomModelData" sets an item's custom model data from the VALUE
 * attribute (position 1) and returns the stack that the adapter's modelData call gives back.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "withCustomModelData")
public class WithCustomModelDataMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, BukkitItemStack> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    @Override
    public BukkitItemStack extract(MetaKeywords.ExtractionHandler<BukkitItemStack, BukkitItemStack> handler) {
        // VALUE is read as an int through getInt. For example, a VALUE of 1001 passes 1001 to
        // modelData, and the keyword returns whatever modelData returns.
        return handler.value().modelData(handler.getInt(VALUE));
    }
}
