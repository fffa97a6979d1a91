/*
 * Placeholder keyword "withLore" sets an item's lore from a single list-valued attribute and
 * returns the same item.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "withLore")
public class WithLoreMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, BukkitItemStack> {
    /**
     * The attribute can be written as "lore", "loreList" or "loreLines". When it is absent, the
     * text "default,lore" is used.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute LORE = MetaKeywords.MetaKeywordsAttribute
            .builder()
            .identifier("LORE")
            .defaultValue("default,lore")
            .names(new String[]{"lore", "loreList", "loreLines"})
            .build();

    @Override
    public BukkitItemStack extract(MetaKeywords.ExtractionHandler<BukkitItemStack, BukkitItemStack> handler) {
        // getObject converts the attribute with PolymorphicPlaceholder::getList, so the value
        // reaches setLore as a list instead of a single string.
        handler.value().setLore(handler.getObject(LORE, PolymorphicPlaceholder::getList));
        return handler.value();
    }
}
