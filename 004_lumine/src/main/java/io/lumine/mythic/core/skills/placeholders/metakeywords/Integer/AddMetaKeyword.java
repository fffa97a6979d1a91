/*
 * Meta keyword named "add" that adds an integer amount to the integer placeholder value. The
 * amount is read from the keyword's first attribute.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Integer;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
        name = "add"
)
public class AddMetaKeyword extends AbstractMetaKeyword<Integer, Integer> {
    /**
     * Binds the shared CommonAttributes.AMOUNT attribute at index 1, read here with getInt.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<Integer, Integer> handler) {
        // Int addition wraps on overflow, so Integer.MAX_VALUE plus an amount of 1 gives
        // Integer.MIN_VALUE.
        return handler.value() + handler.getInt(AMOUNT);
    }
}
