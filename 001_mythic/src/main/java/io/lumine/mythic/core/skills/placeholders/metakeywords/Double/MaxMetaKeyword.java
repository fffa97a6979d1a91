/*
 * Caps a double value from above by returning the smaller of the handler's value and the AMOUNT
 * attribute, read through PolymorphicPlaceholder::getDouble.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Double;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name="max")
public class MaxMetaKeyword extends AbstractMetaKeyword<Double, Double> {

    @MythicMetaKeywordAttribute(index=1) public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Double extract(MetaKeywords.ExtractionHandler<Double, Double> extractionHandler) {
        // Math.min makes AMOUNT an upper bound: value 12 with AMOUNT 5 gives 5, while value 3 with
        // AMOUNT 5 stays 3.
        return Math.min(extractionHandler.value(), extractionHandler.getObject(AMOUNT, PolymorphicPlaceholder::getDouble));
    }
}
