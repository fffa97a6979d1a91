/*
 * Placeholder keyword "withMaxDurability" sets the item's maximum durability from its single
 * attribute and returns the same item.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "withMaxDurability")
public class WithMaxDurabilityMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, BukkitItemStack> {
    /**
     * The identifier and names match withDurability ("durability" or "dur"), but the default is
     * "1" rather than "0".
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute DURABILITY = MetaKeywords.MetaKeywordsAttribute
            .builder()
            .identifier("DURABILITY")
            .defaultValue("1")
            .names(new String[]{"durability", "dur"})
            .build();

    @Override
    public BukkitItemStack extract(MetaKeywords.ExtractionHandler<BukkitItemStack, BukkitItemStack> handler) {
        // The result of maxDurability() is discarded and the handler's item is returned, so a
        // chain continues on that same object.
        handler.value().maxDurability(handler.getInt(DURABILITY));
        return handler.value();
    }
}
