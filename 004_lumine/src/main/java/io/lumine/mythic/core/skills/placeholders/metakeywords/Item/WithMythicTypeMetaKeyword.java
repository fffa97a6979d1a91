/*
 * Sets the Mythic item type on the incoming BukkitItemStack from the TYPE attribute's text, then
 * returns that same item as the keyword's result.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
        name = "withMythicType")
public class WithMythicTypeMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, BukkitItemStack> {

    /**
     * Built with identifier TYPE, default value "type" and the single name "type".
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute TYPE = MetaKeywords.MetaKeywordsAttribute.builder().identifier("TYPE").defaultValue("type").names(new String[]{"type"}).build();

    public WithMythicTypeMetaKeyword() {
        super();
    }

    @Override
    public BukkitItemStack extract(MetaKeywords.ExtractionHandler<BukkitItemStack, BukkitItemStack> handler) {
        // Mutates the item held by the handler rather than building a new one, so the return below
        // hands back that same, now modified, item.
        handler.value().mythicItemType(handler.getString(TYPE));
        return handler.value();

    }

}
