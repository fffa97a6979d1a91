/*
 * Stamps the incoming BukkitItemStack with a long timestamp read from the TIMESTAMP attribute and
 * returns whatever the item's timestamp setter returns.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
        name = "withTimestamp")
public class WithTimestampMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, BukkitItemStack> {

    /**
     * Two names, "timestamp" and "time", are listed for this one attribute, with default text "0".
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute TIMESTAMP = MetaKeywords.MetaKeywordsAttribute.builder().identifier("TIMESTAMP").defaultValue("0").names(new String[]{"timestamp","time"}).build();

    public WithTimestampMetaKeyword() {
        super();
    }

    @Override
    public BukkitItemStack extract(MetaKeywords.ExtractionHandler<BukkitItemStack, BukkitItemStack> handler) {
        // getObject converts the attribute through PolymorphicPlaceholder::getLong; the setter's
        // own BukkitItemStack return is the result, instead of a second value() call as in the
        // other item keywords.
        return handler.value().timestamp(handler.getObject(TIMESTAMP, PolymorphicPlaceholder::getLong));
    }

}
