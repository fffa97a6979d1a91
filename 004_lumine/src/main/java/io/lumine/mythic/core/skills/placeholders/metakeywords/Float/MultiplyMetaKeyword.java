/*
 * Meta keyword named "mul" that multiplies the float placeholder value by a float amount. The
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
        name = "mul"
)
public class MultiplyMetaKeyword extends AbstractMetaKeyword<Float, Float> {
    /**
     * Binds the shared CommonAttributes.AMOUNT attribute at index 1 as the factor.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Float extract(MetaKeywords.ExtractionHandler<Float, Float> context) {
        // A value of 2.5 with amount 4 yields 10.0; a product beyond Float.MAX_VALUE becomes
        // Infinity rather than throwing.
        return context.value() * context.getObject(AMOUNT, PolymorphicPlaceholder::getFloat);
    }
}
