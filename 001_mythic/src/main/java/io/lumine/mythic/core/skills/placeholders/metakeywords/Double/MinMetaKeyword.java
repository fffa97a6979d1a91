/*
 * Puts a floor under a double value by returning the larger of the handler's value and the AMOUNT
 * attribute, read through PolymorphicPlaceholder::getDouble.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Double;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name="min")
public class MinMetaKeyword extends AbstractMetaKeyword<Double, Double> {

    @MythicMetaKeywordAttribute(index=1) public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Double extract(MetaKeywords.ExtractionHandler<Double, Double> extractionHandler) {
        // Math.max makes AMOUNT a lower bound: value 2 with AMOUNT 5 gives 5, while value 8 with
        // AMOUNT 5 stays 8.
        return Math.max(extractionHandler.value(), extractionHandler.getObject(AMOUNT, PolymorphicPlaceholder::getDouble));
    }
}
