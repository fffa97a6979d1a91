/*
 * Subtracts the AMOUNT attribute, read as a double through the placeholder, from the input value.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Double;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "sub")
public class SubtractMetaKeyword extends AbstractMetaKeyword<Double, Double> {
    /**
     * AMOUNT is declared at attribute index 1 and supplies the subtrahend.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Double extract(MetaKeywords.ExtractionHandler<Double, Double> handler) {
        // This is plain double subtraction: input 5 with amount 7.5 gives -2.5, and the result may
        // go negative since nothing clamps it.
        return handler.value() - handler.getObject(AMOUNT, PolymorphicPlaceholder::getDouble);
    }
}
