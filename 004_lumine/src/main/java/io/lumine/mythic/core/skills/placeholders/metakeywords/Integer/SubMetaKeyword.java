/*
 * Meta keyword named "sub" that subtracts an integer amount from the integer placeholder value.
 * The amount is read from the keyword's first attribute.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Integer;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
        name = "sub"
)
public class SubMetaKeyword extends AbstractMetaKeyword<Integer, Integer> {
    /**
     * Binds the shared CommonAttributes.AMOUNT attribute at index 1 as the amount to subtract.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<Integer, Integer> context) {
        // A value of 5 with amount 8 gives -3; Integer.MIN_VALUE minus 1 wraps to
        // Integer.MAX_VALUE.
        return context.value() - context.getInt(AMOUNT);
    }
}
