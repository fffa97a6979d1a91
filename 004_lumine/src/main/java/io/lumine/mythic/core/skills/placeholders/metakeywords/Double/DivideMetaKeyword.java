/*
 * Divides the input value by the AMOUNT attribute, read as a double through the placeholder.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Double;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "div")
public class DivideMetaKeyword extends AbstractMetaKeyword<Double, Double> {
    /**
     * AMOUNT, at attribute index 1, is the divisor.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Double extract(MetaKeywords.ExtractionHandler<Double, Double> handler) {
        // This is double division: 7 divided by 2 gives 3.5, and a zero amount gives infinity, or
        // NaN when the input is also zero, instead of throwing.
        return handler.value() / handler.getObject(AMOUNT, PolymorphicPlaceholder::getDouble);
    }
}
