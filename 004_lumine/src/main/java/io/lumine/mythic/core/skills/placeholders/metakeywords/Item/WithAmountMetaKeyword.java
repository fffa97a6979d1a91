/*
 * Placeholder keyword "withAmount" passes the AMOUNT attribute (position 1) to the adapter's
 * amount method and returns whatever stack that call gives back.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "withAmount")
public class WithAmountMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, BukkitItemStack> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public BukkitItemStack extract(MetaKeywords.ExtractionHandler<BukkitItemStack, BukkitItemStack> handler) {
        // AMOUNT is resolved to an int by the handler before the call. For example, an amount of 5
        // passes 5 to amount(), and the keyword's result is exactly the stack that amount returns.
        return handler.value().amount(handler.getInt(AMOUNT));
    }
}
