/*
 * Meta keyword named "sub" that subtracts a float amount from the float placeholder value. The
 * amount is read from the keyword's first attribute.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Float;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
        name = "sub"
)
public class SubtractMetaKeyword extends AbstractMetaKeyword<Float, Float> {
    /**
     * Binds the shared CommonAttributes.AMOUNT attribute at index 1 as the amount to subtract.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Float extract(MetaKeywords.ExtractionHandler<Float, Float> context) {
        // The amount is read through PolymorphicPlaceholder::getFloat, so a value of 5.0 with
        // amount 7.5 yields -2.5.
        return context.value() - context.getObject(AMOUNT, PolymorphicPlaceholder::getFloat);
    }
}
