/*
 * Meta keyword named "div" that divides the float placeholder value by a float amount. The amount
 * is read from the keyword's first attribute.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Float;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
        name = "div"
)
public class DivideMetaKeyword extends AbstractMetaKeyword<Float, Float> {
    /**
     * Binds the shared CommonAttributes.AMOUNT attribute at index 1 as the divisor.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Float extract(MetaKeywords.ExtractionHandler<Float, Float> context) {
        // Float division does not throw: 7 by 2 gives 3.5, 5 by 0 gives Infinity, and 0 by 0 gives
        // NaN, unlike the Integer div keyword, which truncates.
        return context.value() / context.getObject(AMOUNT, PolymorphicPlaceholder::getFloat);
    }
}
